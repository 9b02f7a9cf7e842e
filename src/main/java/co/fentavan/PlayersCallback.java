/*
 * Listener for player lookups: gets the loaded list, or a failure signal.
 */
package co.fentavan;

import java.util.List;

public interface PlayersCallback {
	public void onLoaded(List<Player> players);
	public void onLoadFailure();
	
}
