/*
 * Dialog that lists the device's Google-type accounts, reports the tapped one to a listener, and
 * can request an OAuth2 email-scope token for an account. The accounts are read once in the
 * constructor and bound to the list in onCreate. A tap maps the row position straight into that
 * array.
 */
package co.fentavan;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class GoogleAccountsDialog extends Dialog implements AdapterView.OnItemClickListener {
	
	private Account[] mAccounts;
	private ListView mListView;

	public interface OnAccountSelectedListener {
		public void onAccountSelected(Account account);
	}

    private OnAccountSelectedListener mOnAccountSelectedListener;

    private AccountManager mAccountManager;
	
	public GoogleAccountsDialog(Context context) {
		super(context);
		
		setContentView(R.layout.dialog_google_accounts);
		
		// The owner activity is set only for activity contexts; getAuthToken passes it along, so
		// with any other context it passes null.
		if(context instanceof Activity)
			setOwnerActivity((Activity)context);
		
		mAccountManager = AccountManager.get(context);
		mAccounts = mAccountManager.getAccountsByType("com.google");

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mListView = (ListView)findViewById(R.id.list_accounts);
		mListView.setAdapter(new GoogleAccountAdapter(getContext(), R.layout.listitem_google_account, mAccounts));
		mListView.setOnItemClickListener(this);
		
		setTitle("Choose a Google account");
	}

    public void setAccountSelectedListener(OnAccountSelectedListener onAccountSelectedListener) {
		this.mOnAccountSelectedListener = onAccountSelectedListener;
	}

	public void getAuthToken(Account account, OnGoogleAccountTokenAcquired.TokenHandler tokenHandler) {
		Activity activity = getOwnerActivity();
		AccountManagerCallback<Bundle> tokenAcquired = new OnGoogleAccountTokenAcquired(activity, tokenHandler);
		// The result arrives asynchronously in OnGoogleAccountTokenAcquired; passing a null
		// handler makes that callback run on the main thread.
		mAccountManager.getAuthToken(account, "oauth2:https://www.googleapis.com/auth/userinfo.email", null, activity, tokenAcquired, null);
	}
	
	public Account[] getGoogleAccounts() {
		return mAccounts;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Taps made before a listener is set are ignored.
    	if(mOnAccountSelectedListener != null) {
    		mOnAccountSelectedListener.onAccountSelected(mAccounts[position]);
    	}
    }
}
