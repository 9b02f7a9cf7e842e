/*
 * Row view that inflates the given layout into itself and writes the account name into its
 * account_name_text label.
 */
package co.fentavan;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GoogleAccountListItemView extends LinearLayout {
	TextView account_name;
	
	public GoogleAccountListItemView(Context context, int listItemResourceID) {
		super(context);
		
		LayoutInflater.from(context).inflate(listItemResourceID, this);
		
		// The inflated layout must contain this TextView, or setAccountName will fail on a null
		// view.
		account_name = (TextView)findViewById(R.id.account_name_text);
	}
	
	public void setAccountName(String accountName) {
		account_name.setText(accountName);
	}
}
