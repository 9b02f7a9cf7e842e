/*
 * Jackson-bound reply of the loginCode endpoint; unknown JSON keys are ignored.
 */
package co.fentavan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginCodeResponse {
	public int success;
	public String token;
	public String steamid;
}
