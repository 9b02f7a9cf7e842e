/*
 * Server reply to a follow request, naming the followed target and a message.
 */
package co.fentavan.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowResponse extends FentavanResponse {
    public String following;
    public String msg;
}
