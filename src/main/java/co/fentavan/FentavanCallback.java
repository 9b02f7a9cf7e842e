/*
 * Base Retrofit callback for replies that carry a success code. A success value of -1 clears the
 * signed-in account through the UserManager singleton and shows an invalid-token toast; failures
 * are ignored.
 */
package co.fentavan;

import android.content.Context;
import android.widget.Toast;

import co.fentavan.managers.UserManager;
import co.fentavan.responses.FentavanResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FentavanCallback<T extends FentavanResponse> implements Callback<T> {

	@Override
	public void success(T result, Response response) {
		// Subclasses that override success must call super to keep this token check.
		if(result.success == -1) {
			UserManager userManager = UserManager.getInstance();
			userManager.setAccount(null);
			Context ctx = userManager.getContext();
			Toast.makeText(ctx, ctx.getString(R.string.invalid_token), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void failure(RetrofitError error) {
		
	}
	
}
