/*
 * Renders each NavMenuItem held by the ArrayAdapter as a NavMenuView, built in code with a null
 * attribute set when no recycled view is given.
 */
package co.fentavan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.fentavan.NavMenuItem;
import co.fentavan.views.NavMenuView;

public class NavMenuAdapter extends ArrayAdapter<NavMenuItem> {

	public NavMenuAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NavMenuView view;
		if (convertView == null) {
			view = new NavMenuView(getContext(), null);
		} else {
			// Recycled views are cast straight back, so this list must only hand back views this
			// method created.
			view = (NavMenuView) convertView;
		}

		NavMenuItem item = getItem(position);
		view.setItem(item);
		return view;
	}
}
