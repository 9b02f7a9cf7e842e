/*
 * Lists every price known for the shown item, one row per price, sorted by an order the user picks
 * and keeps in SharedPreferences. onItemChange rebuilds the rows from ItemPriceManager, or shows a
 * single placeholder line while prices are not loaded or none exist for the defindex. The fragment
 * listens to the price manager only between onResume and onPause, and redraws when prices load.
 * Tapping a row's label opens a stats dialog for an item built from that price; tapping the amount
 * converts it to the next currency and redraws.
 */
package co.fentavan.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.backpack.BackpackItemAttribute;
import co.fentavan.dialogs.ItemStatDialog;
import co.fentavan.managers.ItemPriceManager;
import co.fentavan.prices.Price;
import co.fentavan.prices.Prices;
import co.fentavan.schema.SchemaItem;
import co.fentavan.schema.UnusualType;
import co.fentavan.tf2.TF2Item;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemPriceFragment extends ItemHolderFragment implements ItemPriceManager.OnPriceListener {
	private View mBodyView;
	private TextView mItemName;
	private ImageView mIcon;
	private LinearLayout mInfo;
	/**
	 * Private preferences file that keeps the chosen sort order across fragments and restarts.
	 */
	private SharedPreferences settings;
	/**
	 * Last item drawn; the sort menu and currency taps redraw from it.
	 */
	private SchemaItem mCurrentItem;
	/**
	 * These values are saved under "sort_id", so changing them would reinterpret a stored choice.
	 */
	private static final int SORT_PRICE_RISING = 0,
							 SORT_PRICE_DESCENDING = 1,
							 SORT_ALPHABETICAL = 2,
							 SORT_NATURAL = 3;
	
	public ItemPriceFragment() {
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getActivity().getSharedPreferences("ItemPriceFragment", Context.MODE_PRIVATE);
		
		// Without this, the options menu callbacks below are not invoked for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBodyView = inflater.inflate(R.layout.fragment_item_price, container, false);
		mItemName = (TextView) mBodyView.findViewById(R.id.name);
		mIcon = (ImageView) mBodyView.findViewById(R.id.icon);
		mInfo = (LinearLayout) mBodyView.findViewById(R.id.info);
		
		return mBodyView;
	}
	
	public void onItemChange(SchemaItem item) {
		mCurrentItem = item;
		Fentavan.imageloader.displayImage(item.image_url_large, mIcon);
		mItemName.setText(item.item_name);
		mItemName.setTypeface(TF2Item.getTypeface(getActivity()));
		
		mInfo.removeAllViews();

		TextView textView;
		
		if (Fentavan.itemPriceManager.isLoaded()) {
			List<Price> itemPrices = Fentavan.itemPriceManager.getPrices().getItemPrices(item.defindex);
			
			if (itemPrices == null) {
				textView = new TextView(getActivity());
				textView.setText("No price data found");
				textView.setTextColor(Color.WHITE);
				textView.setGravity(Gravity.CENTER);
				mInfo.addView(textView);
			} else {
				// Sorted on a copy so the list held by the price manager keeps its order; the
				// Price objects themselves are shared.
				List<Price> sortedList = new ArrayList<Price>(itemPrices);
				Collections.sort(sortedList, getSortComparator());
				
				for (Price price : sortedList)
					this.createPriceRow(price);
			}
			
		} else {
			textView = new TextView(getActivity());
			textView.setText("Loading price data");
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			mInfo.addView(textView);
		}
	}
	
	/**
	 * Builds the label from flag words and then a quality word, each followed by a space. For
	 * example, an Australium, craftable, tradable price whose quality is neither unique nor
	 * unusual gives "Australium " plus its quality name and a space. For defindex 5022 the label
	 * also starts with "#" and the specialIndex, as in "#12 ".
	 */
	public String getPriceName(Price price) {
		int quality = price.quality;
		String name = "";
		
		if (getItem().defindex == 5022)
			name += "#" + price.specialIndex + " ";
		
		if (!price.craftable)
			name += "Non-craftable ";
		
		if (!price.tradable)
			name += "Non-tradable ";
		
		if (price.australium)
			name += "Australium ";
		
		// Unique quality reads "Unique", and unusual takes the unusual name by specialIndex. Others use
		// TF2Item.getQualityName. A non-craftable unique price gives "Non-craftable Unique ".
		if (quality == TF2Item.QUALITY_UNIQUE) {
			name += "Unique ";
		} else if (quality == TF2Item.QUALITY_UNUSUAL) {
			UnusualType unusualType;
			// Unusual prices look up their specialIndex among the TF2 schema's unusual types, and
			// a missing type still yields a label.
			if ((unusualType = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2).getUnusual(price.specialIndex)) != null)
				name += unusualType.name + " ";
			else
				name += "Unknown Unusual ";
		} else {
			name += TF2Item.getQualityName(quality) + " ";
		}
		return name;
	}
	
	public void createPriceRow(final Price price) {
		int quality = price.quality;
		
		LinearLayout parent = new LinearLayout(getActivity());
		// Each row is a horizontal LinearLayout with the label on the left and the amount filling
		// the rest.
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		String name = getPriceName(price);
		
		int color = TF2Item.getColor(quality);
		
		TextView qualityTextView = new TextView(getActivity());
		qualityTextView.setText(name);
		qualityTextView.setTextColor(color);
		qualityTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The BackpackItem is built only from the price's fields: level and origin are -1,
				// and its flags mirror the craftable and tradable settings.
				ItemStatDialog statsDialog = new ItemStatDialog(getActivity());
				statsDialog.show();
				
				BackpackItem item = new BackpackItem();
				item.level = -1;
				item.origin = -1;
				item.defindex = getItem().defindex;
				item.quality = (short) price.quality;
				item.isAustralium = price.australium;
				item.flag_cannot_craft = !price.craftable;
				item.flag_cannot_trade = !price.tradable;
				
				// Same quality test as the name; the specialIndex goes into attribute ATTR_UNUSUAL.
				if (item.quality == TF2Item.QUALITY_UNUSUAL) {
					BackpackItemAttribute unusualAttr = new BackpackItemAttribute();
					unusualAttr.defindex = TF2Item.ATTR_UNUSUAL;
					unusualAttr.float_value = price.specialIndex;
					item.attributes.add(unusualAttr);
				}
				
				statsDialog.setItem(item);
			}
		});
		
		parent.addView(qualityTextView);
		
		TextView priceTextView = new TextView(getActivity());
		// Weight 1 makes the amount take all the width left after the label, and right gravity
		// aligns the text to the end.
		priceTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		priceTextView.setGravity(Gravity.RIGHT);
		priceTextView.setText(price.toString());
		priceTextView.setTextColor(Color.WHITE);
		priceTextView.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		priceTextView.setBackgroundResource(R.drawable.capability_text);
        GradientDrawable draw = (GradientDrawable)priceTextView.getBackground();
		priceTextView.setPadding(6, 6, 6, 6);
		priceTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cycles the currency index with wrap-around: with three currencies, index 2 goes
				// to 0. The whole list is then rebuilt from mCurrentItem and sorted again with the
				// current comparator.
				int nextCurrency = (price.currency + 1) % Price.CURRENCIES.length;
				Prices prices = Fentavan.itemPriceManager.getPrices();
				prices.convertPrice(price, nextCurrency);
				ItemPriceFragment.this.onItemChange(mCurrentItem);
			}
		});
		
		// The amount badge uses the quality colour, the same as the label text.
		draw.setColor(color);
		
		parent.addView(priceTextView);
		
		mInfo.addView(parent);
	}
	
	public void onPause() {
		super.onPause();
		Fentavan.itemPriceManager.removeListener(this);
	}
	
	public void onResume() {
		super.onResume();
		// super.onResume draws first from the current state. The listener is then added, so a
		// price load while paused never redraws a hidden view.
		Fentavan.itemPriceManager.addListener(this);
	}

	@Override
	public void onPriceLoaded() {
	}

	@Override
	public void onPriceLoad() {
		// Redraws through getItem rather than mCurrentItem, so it also works before the first
		// draw.
		SchemaItem item = this.getItem();
		if (item != null)
			this.onItemChange(item);
	}

	@Override
	public void onPriceFetching() {
		
	}

	@Override
	public void onPriceFetched() {
		
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.item_prices, menu);
	}
	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == R.id.price_sort) {
			// The root view is registered only for this call, so the sort menu opens from the
			// toolbar button and not from a long press on the view.
			registerForContextMenu(getView());
			getActivity().openContextMenu(getView());
			unregisterForContextMenu(getView());
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		android.view.MenuInflater inflater = getSherlockActivity().getMenuInflater();
		inflater.inflate(R.menu.item_price_sort_select, menu);
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		// -1 marks an id that is not from the sort menu; such ids go to the superclass.
		int sort_option = -1;
		
		switch (item.getItemId()) {
			case R.id.sort_price_rising:
				sort_option = SORT_PRICE_RISING;
				break;
			case R.id.sort_price_descending:
				sort_option = SORT_PRICE_DESCENDING;
				break;
			case R.id.sort_alphabetical:
				sort_option = SORT_ALPHABETICAL;
				break;
			case R.id.sort_natural:
				sort_option = SORT_NATURAL;
				break;
		}
		
		boolean result;
		if (sort_option > -1) {
			setSortID(sort_option);
			// With no item shown yet, the choice is only stored.
			if (mCurrentItem != null)
				this.onItemChange(mCurrentItem);
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	public int getSortID() {
		// Defaults to rising price when nothing is stored.
		return settings.getInt("sort_id", SORT_PRICE_RISING);
	}
	
	public void setSortID(int sortID) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("sort_id", sortID);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so the redraw that follows already reads the new order.
		editor.apply();
	}
	
	/**
	 * Maps the stored id to a new comparator; an id outside the four constants yields null.
	 */
	public Comparator<Price> getSortComparator() {
		Comparator<Price> comp = null;
		int sort_id = getSortID();
		
		switch (sort_id) {
			case SORT_PRICE_RISING:
				comp = new SortPriceRising();
				break;
			case SORT_PRICE_DESCENDING:
				comp = new SortPriceDescending();
				break;
			case SORT_ALPHABETICAL:
				comp = new SortAlphabetical();
				break;
			case SORT_NATURAL:
				comp = new SortNatural();
				break;
		}
		
		return comp;
	}
	
	private class SortAlphabetical implements Comparator<Price> {
		@Override
		public int compare(Price lhs, Price rhs) {
			// Compares the built labels with case-sensitive String.compareTo, so "Non-craftable
			// Unique " sorts before "Unique ".
			return getPriceName(lhs).compareTo(getPriceName(rhs));
		}
	}
	
	private class SortNatural implements Comparator<Price> {
		@Override
		public int compare(Price lhs, Price rhs) {
			// Every pair compares equal, and Collections.sort is stable, so the list keeps the
			// order the price manager returned.
			return 0;
		}
	}
	
	private class SortPriceRising implements Comparator<Price> {
		@Override
		public int compare(Price lhs, Price rhs) {
			float priceOne = 0, priceTwo = 0;
			
			// With no prices loaded, both values stay 0 and the pair compares equal.
			Prices prices = Fentavan.itemPriceManager.getPrices();
			if (prices != null) {
				// Both values are converted to refined to compare on one scale. With a ratio of
				// 10, a value of 2 counts as 20.
				priceOne = lhs.value * prices.convertRatio(lhs.currency, Price.REFINED);
				priceTwo = rhs.value * prices.convertRatio(rhs.currency, Price.REFINED);
			}
			
			Float one = priceOne,
				  two = priceTwo;
			
			return one.compareTo(two);
		}
	}
	
	private class SortPriceDescending implements Comparator<Price> {
		@Override
		public int compare(Price lhs, Price rhs) {
			float priceOne = 0, priceTwo = 0;
			
			Prices prices = Fentavan.itemPriceManager.getPrices();
			if (prices != null) {
				priceOne = lhs.value * prices.convertRatio(lhs.currency, Price.REFINED);
				priceTwo = rhs.value * prices.convertRatio(rhs.currency, Price.REFINED);
			}
			
			Float one = priceOne,
				  two = priceTwo;
			
			// Uses the same refined conversion as SortPriceRising with the operands swapped, so
			// the highest value comes first.
			return two.compareTo(one);
		}
	}

}
