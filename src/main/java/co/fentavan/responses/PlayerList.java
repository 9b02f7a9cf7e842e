package co.fentavan.responses;

import co.fentavan.Player;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Player list results from the server
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerList extends FentavanResponse {
    /**
     * In List<Player> format
     */
    private List<Player> players;

    /**
     * Get the players
     *
     * @return A list of players
     */
    public List<Player> get() {
        // Null when no players list was parsed.
        if (players == null) {
            return null;
        }
        // re-apply each profile URL through the setter
        for (Player player : players) {
            // The setter runs again on every call, so its handling is reapplied each time.
            player.setProfileURL(player.getProfileURL());
        }
        return players;
    }
}
