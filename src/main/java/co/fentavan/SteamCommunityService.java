/*
 * Retrofit endpoints on the community site: a user search that takes a session id, a fetch of the
 * /search/ page delivered as an unparsed Response, and a market price overview.
 */
package co.fentavan;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SteamCommunityService {
	/**
	 * The filter=users query is fixed in the path, and Retrofit appends text and sessionid after
	 * it.
	 */
	@GET("/search/SearchCommunityAjax?filter=users")
	public void playerSearch(@Query("text") String text, @Query("sessionid") String sessionid, Callback<SteamSearchResult> callback);
	
	@GET("/search/")
	public void getSessionID(Callback<Response> callback);
	
	@GET("/market/priceoverview/")
	public void marketPriceOverview(@Query("market_hash_name") String hash_name, @Query("country") String country, @Query("currency") int currency, @Query("appid") int appid, Callback<SteamPriceOverview> callback);
}
