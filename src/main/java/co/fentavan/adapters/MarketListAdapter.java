/*
 * Fills a list with MarketItemView rows. A new view is made only when no recycled one is given,
 * and each view is then bound to a MarketItem.
 */
package co.fentavan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.fentavan.market.MarketItem;
import co.fentavan.views.MarketItemView;

public class MarketListAdapter extends BaseAdapter{

	Context mContext;

	public MarketListAdapter(Context ctx) {
		mContext = ctx;
	}
	public int getCount() {
		// The list always shows ten rows, and getItem builds a new MarketItem on every call
		// whatever the position.
		return 10;
	}
	public MarketItem getItem(int position) {
		return new MarketItem();
	}
	
	public long getItemId(int position) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		MarketItemView view;
		if (convertView == null) {
			view = new MarketItemView(mContext);
		} else {
			view = (MarketItemView) convertView;
		}

		MarketItem item = getItem(position);
		view.setItem(item);
		return view;
	}
}
