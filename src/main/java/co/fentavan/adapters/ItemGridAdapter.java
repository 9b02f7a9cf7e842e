/*
 * Shows schema items in a grid, chosen by filter settings carried in a Bundle. A
 * FilteredSchemaItems built from that bundle supplies the count and the items. Cells are
 * TF2GridItemView views, inflated from grid_item or recycled. notifyDataSetChanged invalidates the
 * filtered list before telling the grid.
 */
package co.fentavan.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.fentavan.R;
import co.fentavan.schema.SchemaItem;
import co.fentavan.tf2.FilteredSchemaItems;
import co.fentavan.views.TF2GridItemView;

public class ItemGridAdapter extends BaseAdapter {
	private Context mContext;
	private FilteredSchemaItems mFilteredSchema;
	private Bundle mBundle;
	private final LayoutInflater mInflater;
	
	public ItemGridAdapter(Context ctx, Bundle bundle){
		mContext = ctx;
		mBundle = bundle;
		mInflater = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		mFilteredSchema = new FilteredSchemaItems(bundle);
	}
	
	public int getCount(){
		return mFilteredSchema.size();
	}
	public SchemaItem getItem(int position){
		return mFilteredSchema.get(position);
	}

	public long getItemId(int i){
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		TF2GridItemView iv;
		if (convertView == null) {
			iv = (TF2GridItemView) mInflater.inflate(R.layout.grid_item, parent, false);

		}else{
			iv = (TF2GridItemView)convertView;
		}
		SchemaItem item = getItem(position);
		iv.setItem(item);
		return iv;
	}
	
	@Override
	public void notifyDataSetChanged(){
		// Invalidation runs before the base notify because the grid reacts by calling getCount and
		// getItem, and both read from mFilteredSchema.
		mFilteredSchema.invalidate();
		super.notifyDataSetChanged();
	}
}
