/*
 * Orders players by persona name ignoring case, and breaks ties with case-sensitive order so "abc"
 * and "ABC" still get a fixed order; a null name throws.
 */
package co.fentavan;

import java.util.Comparator;

public class SortPlayerByName implements Comparator<Player> {

	@Override
	public int compare(Player lhs, Player rhs) {
		String player1 = lhs.getProfileName();
		String player2 = rhs.getProfileName();
		int res = String.CASE_INSENSITIVE_ORDER.compare(player1, player2);
		if (res == 0) {
			res = player1.compareTo(player2);
		}
		return res;
	}
}
