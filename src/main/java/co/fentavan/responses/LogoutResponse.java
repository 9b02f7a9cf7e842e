/*
 * Server reply to a logout, carrying only the inherited success code.
 */
package co.fentavan.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogoutResponse extends FentavanResponse {}
