/*
 * Jackson wrapper for a reply whose "response" object holds the player list.
 */
package co.fentavan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PlayerResponse {
	public Players response;
}
