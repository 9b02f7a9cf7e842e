/*
 * Shows one item price converted into four currencies, one per text view, with the price's own
 * currency in bold. setItemPrice stores the price and either fills the texts and shows the view,
 * or hides it when the price is null. Amounts come from the shared price manager's conversion and
 * are formatted to two decimals.
 */
package co.fentavan.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.prices.Price;
import co.fentavan.prices.Prices;

import java.text.DecimalFormat;

public class TF2PriceView extends LinearLayout {

	@InjectView(R.id.tf2_refined_text) TextView mRefText;
	@InjectView(R.id.tf2_key_text) TextView mKeyText;
	@InjectView(R.id.tf2_earbud_text) TextView mEarbudText;
	@InjectView(R.id.tf2_money_text) TextView mMoneyText;
	
	private Price mItemPrice;

	public TF2PriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_tf2_price, this, true);
		
		setOrientation(VERTICAL);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);
	}

	public void setItemPrice(Price itemPrice) {
		mItemPrice = itemPrice;
		
		if (mItemPrice != null) {
			updatePrices();
			
			this.setVisibility(VISIBLE);
		} else {
			this.setVisibility(GONE);
		}
	}
	
	/**
	 * Requires mItemPrice to be set, which setItemPrice checks before calling.
	 * DecimalFormat("0.00") turns 1.5 into "1.50" and 0.333 into "0.33".
	 */
	public void updatePrices() {
		Prices prices = Fentavan.itemPriceManager.getPrices();
		DecimalFormat df = new DecimalFormat("0.00");
		mRefText.setText(df.format(prices.getPriceValue(mItemPrice, Prices.REFINED_METAL)));
		mKeyText.setText(df.format(prices.getPriceValue(mItemPrice, Prices.KEYS)));
		mEarbudText.setText(df.format(prices.getPriceValue(mItemPrice, Prices.EARBUDS)));
		mMoneyText.setText(df.format(prices.getPriceValue(mItemPrice, Prices.USD)));

		highlightSelectedCurrency();
	}

	/**
	 * Clears bold from all four first, so the previous price's currency does not stay bold.
	 */
	private void highlightSelectedCurrency() {
		TextView[] textViews = 
				new TextView[]{mRefText, mKeyText, mEarbudText, mMoneyText};
		
		//bold currency that the price is in
		for(int i = 0; i < textViews.length; i++)
			textViews[i].setTypeface(null, Typeface.NORMAL);
		
		// currency indexes this array, so it must be 0 to 3, in the order refined, keys, earbuds,
		// money.
		TextView selectedCurrency = textViews[mItemPrice.currency];
		selectedCurrency.setTypeface(null, Typeface.BOLD);
	}
}
