/*
 * Jackson-bound list read from a "players" key; unknown keys are ignored.
 */
package co.fentavan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Players {
	public ArrayList<Player> players;
}
