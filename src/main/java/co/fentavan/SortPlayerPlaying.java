/*
 * Sorts players whose game id is 730 ahead of the rest, comparing the booleans in reverse so true
 * comes first.
 */
package co.fentavan;

import java.util.Comparator;

public class SortPlayerPlaying implements Comparator<Player> {

	@Override
	public int compare(Player lhs, Player rhs) {
		Boolean player1 = lhs.isPlaying(730);
		Boolean player2 = rhs.isPlaying(730);
		return player2.compareTo(player1);
	}

}
