/*
 * Base for item pages that resolves the SchemaItem to show and passes it to subclasses through
 * onItemChange. An item given to setItem takes precedence; otherwise the "defindex" argument is
 * looked up in the TF2 schema. A change is drawn at once only while the fragment is resumed, and
 * otherwise on the next onResume.
 */
package co.fentavan.fragments;

import android.os.Build;
import android.os.Bundle;

import co.fentavan.Fentavan;
import co.fentavan.schema.Schema;
import co.fentavan.schema.SchemaItem;

import com.actionbarsherlock.app.SherlockFragment;

public class ItemHolderFragment extends SherlockFragment {
	
	private SchemaItem mSchemaItem;
	
	public ItemHolderFragment() {}
	
	/**
	 * Returns null when no item was set and either the arguments lack "defindex" or the schema is
	 * not loaded, so callers must check.
	 */
	public SchemaItem getItem() {
		SchemaItem item = null;
        Bundle bundle = this.getArguments();
    	if (mSchemaItem != null) {
    		item = mSchemaItem;
    	} else if (bundle.containsKey("defindex")) {
    		int defindex = bundle.getInt("defindex");
			Schema schema = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);
			if (schema != null)
				item = schema.getItem(defindex);
		}
    	
    	return item;
	}
	
	public void onResume() {
		super.onResume();
		
		SchemaItem item = getItem();
		if (item != null)
			this.onItemChange(item);
	}
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
	     super.setUserVisibleHint(isVisibleToUser);
	     
	     // A parent fragment, when present, must implement OnItemFragmentChange; it is told which
	     // child became visible.
	     OnItemFragmentChange fmtChange = (OnItemFragmentChange)this.getParentFragment();
	     if (!(fmtChange == null) && isVisibleToUser) {
		     try {
		    	 fmtChange.setItemHolderFragment(this);
		     } catch (ClassCastException e) {
		    	 throw new ClassCastException(getParentFragment().toString() + " must implement OnItemFragmentChange");
		     }
		     
		     if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
		    	 if (getActivity() != null)
		    		 getActivity().supportInvalidateOptionsMenu();
	     }
	}
	
	public void setItem(SchemaItem item) {
		mSchemaItem = item;
		// Before onResume the item is only stored, and onResume then draws it through getItem.
		if (isResumed()) {
			onItemChange(item);
		}
	}
	
	public void onItemChange(SchemaItem item) {
		
	}
}
