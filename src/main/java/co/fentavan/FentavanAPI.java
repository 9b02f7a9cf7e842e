/*
 * Declares the asynchronous Retrofit endpoints of a web service: friend and follow lists, prices,
 * login by code, inventories, follow and unfollow, and logout. Each method returns void and
 * delivers the parsed body to the given Callback instead of returning it.
 */
package co.fentavan;

import co.fentavan.inventory.BasicWebInventory;
import co.fentavan.prices.PricesRoot;
import co.fentavan.responses.FollowResponse;
import co.fentavan.responses.LogoutResponse;
import co.fentavan.responses.PlayerList;
import co.fentavan.responses.UnfollowResponse;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface FentavanAPI {
	@GET("/friendlist")
	public void getFriends(@Query("user") String token, Callback<PlayerList> callback);
	
	@GET("/following/440")
	public void getFollowing(Callback<PlayerList> callback);
	
	@GET("/prices/440")
	public void prices(Callback<PricesRoot> callback);
	
	@GET("/loginCode/{code}")
	public void loginCode(@Path("code") String code, Callback<LoginCodeResponse> callback);
	
	@GET("/tf2inv/{user}")
	public void getWebInventory(@Path("user") String user, Callback<BasicWebInventory> callback);
	
	/**
	 * Same path as getWebInventory, but the Cache-Control header asks for a cached copy only,
	 * accepting one up to 31449600 seconds (364 days) stale; under HTTP caching rules a missing
	 * cached copy gives an error rather than a network fetch.
	 */
	@GET("/tf2inv/{user}")
    @Headers("Cache-Control: only-if-cached, max-stale=31449600")
	public void getWebInventoryCache(@Path("user") String user, Callback<BasicWebInventory> callback);
	
	/**
	 * POST and DELETE on the same path add and remove a follow.
	 */
	@POST("/follow/440/{user}")
	public void follow(@Path("user") String user, Callback<FollowResponse> callback);
	
	@DELETE("/follow/440/{user}")
	public void unfollow(@Path("user") String user, Callback<UnfollowResponse> callback);
	
	@POST("/logout")
	public void logout(Callback<LogoutResponse> callback);
}
