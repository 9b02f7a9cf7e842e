/*
 * List adapter that shows each Account as a row holding only the account name, reusing recycled
 * row views when the list supplies them.
 */
package co.fentavan;

import android.accounts.Account;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class GoogleAccountAdapter extends ArrayAdapter<Account> {
	private int listItemResourceID;

    public GoogleAccountAdapter(Context context, int viewResourceId, Account[] objects) {
		super(context, viewResourceId, objects);
		listItemResourceID = viewResourceId;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		GoogleAccountListItemView googleAccountListItemView;
        
        // Recycled views are cast back, so the list must hold only rows that this adapter created
        // from the layout resource given to the constructor.
        if (convertView == null) {
        	googleAccountListItemView = new GoogleAccountListItemView(getContext(), listItemResourceID);
        } else {
        	googleAccountListItemView = (GoogleAccountListItemView) convertView;
        }

        Account googleAccount = getItem(position);
        
        googleAccountListItemView.setAccountName(googleAccount.name);
        
        return googleAccountListItemView;
    }
}
