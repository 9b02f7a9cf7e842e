/*
 * Feeds an ItemFilter of backpack items into a grid. Count and lookup go straight to the filter.
 * Each cell is a TF2BPGridItemView, either inflated from bp_grid_item or reused from a recycled
 * view, and is then bound to the item at its position. setItems swaps the filter but does not
 * notify the grid, so the caller must do that.
 */
package co.fentavan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.managers.SchemaManager;
import co.fentavan.tf2.ItemFilter;
import co.fentavan.views.TF2BPGridItemView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BackpackGridAdapter extends BaseAdapter {
	private static final String TAG = "GridAdapter";

	private final int mGameID;
	private Context mContext;
	public static ImageLoader imageloader;
	private static SchemaManager schemaManager = Fentavan.schemaManager;
	private final LayoutInflater mInflater;
	private ItemFilter mItems;

	public BackpackGridAdapter(Context context, ItemFilter items, int gameid) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		mItems = items;
		mGameID = gameid;
	}
	// ItemFilter that should be passed has to be non-null
	public void setItems(ItemFilter items){
		mItems = items;
	}
	public int getCount(){
		// A null filter, from the constructor or from setItems, throws here, because size is read
		// with no null check.
		return mItems.size();
	}
	public BackpackItem getItem(int position){
		return mItems.get(position);
	}

	public long getItemId(int i){
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		TF2BPGridItemView iv;
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the layout params come from the grid
			// while leaving attachment to the grid itself.
			iv = (TF2BPGridItemView) mInflater.inflate(R.layout.bp_grid_item, parent, false);

		}else{
			iv = (TF2BPGridItemView)convertView;
		}
		BackpackItem item = getItem(position);
		iv.setItem(item);
		return iv;
	}
}
