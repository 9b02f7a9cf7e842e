/*
 * A horizontal row with padding and a background, inflated from the market list item layout;
 * setItem leaves the row unchanged.
 */
package co.fentavan.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import co.fentavan.R;
import co.fentavan.market.MarketItem;

public class MarketItemView extends LinearLayout {

	public MarketItemView(Context context) {
		super(context);
		// attachToRoot is true, so the inflated views become direct children of this LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.market_list_item, this, true);
		setOrientation(HORIZONTAL);
		setPadding(10, 10, 10, 10);
		setBackgroundResource(R.drawable.market_item);
	}

	public void setItem(MarketItem item) {
		
	}
}
