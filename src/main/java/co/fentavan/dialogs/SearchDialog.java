/*
 * Bottom-anchored, full-width search box that filters items live. Every text change passes the
 * whole box text to ItemFilter.search and marks the button given to the constructor as selected
 * while the box is non-empty. The box starts with the filter currently held by ItemFilter, and a
 * clear control empties both.
 */
package co.fentavan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import co.fentavan.R;
import co.fentavan.tf2.ItemFilter;

public class SearchDialog extends Dialog implements View.OnKeyListener, TextWatcher {
	public static final String TAG = "SearchDialog";
	
    private ItemFilter mFilteredList;

	private View button;

    EditText search_box;
	
	public SearchDialog(Context context, View btn) {
		super(context, R.style.custommenuStyle);
		this.button = btn;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_dialog);
		// Window size, gravity, dim and outside-touch cancelling are set after the content view,
		// so the dialog sits at the bottom at full width over a screen dimmed by 0.3.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = .3f;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		
		search_box = (EditText) findViewById(R.id.search_box);
		if(ItemFilter.getSearchFilter() != null) {
			// Restored before the listeners are attached, so it neither triggers a search nor
			// changes the button state, and append leaves the cursor after the text.
			search_box.append(ItemFilter.getSearchFilter());
		}
		
		search_box.setOnKeyListener(this);
		search_box.addTextChangedListener(this);
		
		TextView clear_text = (TextView) findViewById(R.id.search_clear_box);
		clear_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_box.setText("");
				// setText("") already triggers onTextChanged, which searches with empty text and
				// deselects the button; this call runs that search again.
				ItemFilter.search("");
			}
		});
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_ENTER) {
			// Enter searches with a trailing space added and returns true, so the key is not
			// passed on as input to the box.
			ItemFilter.search(search_box.getText().toString() + " ");
			return true;
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(search_box.getText().toString().equals("")) {
			this.button.setSelected(false);
		} else {
			this.button.setSelected(true);
		}
		ItemFilter.search(search_box.getText().toString());
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void afterTextChanged(Editable s) {
	}

}
