/*
 * Dialog listing sort modes; choosing one asks the shared item manager to sort with the matching
 * mode and then closes the dialog. The list is built in onCreate on the owner activity, which the
 * constructor sets only when the given context is an Activity.
 */
package co.fentavan.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.fentavan.Fentavan;
import co.fentavan.managers.ItemManager;

public class  SortItemDialog extends Dialog {

	public SortItemDialog(Context context) {
		super(context);

		// onCreate builds the ListView and adapter from getOwnerActivity, so the context passed
		// here needs to be an Activity.
		if (context instanceof Activity)
		{
		   setOwnerActivity((Activity) context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ListView listview = new ListView(getOwnerActivity());
		// Each label is also the key matched in the click handler, so renaming a label means
		// changing its branch too.
		final String[] stringArray = new String[] {"Oldest First", "Newest First", "By Price", "By Quality", "By Slot"};
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getOwnerActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, stringArray);
		listview.setAdapter(modeAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final String text = stringArray[position];
				// Sort mode codes as understood by the item manager
				if("Newest First".equals(text)) {
                    Fentavan.itemManager.sort(ItemManager.SORT_NEWEST);
                } else if("Oldest First".equals(text)) {
                    Fentavan.itemManager.sort(ItemManager.SORT_OLDEST);
                } else if("By Price".equals(text)) {
                    // By Price maps to the high-price mode.
                    Fentavan.itemManager.sort(ItemManager.SORT_PRICE_HIGH);
                } else if("By Quality".equals(text)) {
                    Fentavan.itemManager.sort(ItemManager.SORT_QUALITY);
                } else if("By Slot".equals(text)) {
                    Fentavan.itemManager.sort(ItemManager.SORT_SLOT);
                }
                // Closes on every click, since each label has a branch.
                dismiss();
			}
			
		});
		
		setContentView(listview);
	}
	
	

}
