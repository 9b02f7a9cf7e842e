/*
 * Server reply to an unfollow request, naming the target and a message.
 */
package co.fentavan.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnfollowResponse extends FentavanResponse {
    public String msg;
    public String unfollowing;
}
