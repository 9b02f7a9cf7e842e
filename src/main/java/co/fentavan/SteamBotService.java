/*
 * Retrofit endpoint that fetches bot status asynchronously into a SteamBotStatus callback.
 */
package co.fentavan;

import retrofit.Callback;
import retrofit.http.GET;

public interface SteamBotService {
	@GET("/status")
	public void getStatus(Callback<SteamBotStatus> callback);
}
