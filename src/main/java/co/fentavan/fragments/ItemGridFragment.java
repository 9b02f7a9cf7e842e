/*
 * Shows schema items in a grid built by ItemGridAdapter from the fragment arguments, with a
 * progress bar over it until the TF2 schema is loaded. Between onResume and onPause the fragment
 * is attached both as the grid's adapter owner and as a schema listener. The load and unload
 * callbacks refresh the grid and hide or show the bar. A tapped item is handed to the host
 * ItemsActivity.
 */
package co.fentavan.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.activities.ItemsActivity;
import co.fentavan.adapters.ItemGridAdapter;
import co.fentavan.managers.SchemaManager;
import co.fentavan.schema.SchemaItem;

public class ItemGridFragment extends FentavanBaseFragment implements AdapterView.OnItemClickListener, SchemaManager.OnSchemaListener {
	public static final String TAG = "ItemGridFragment";
	private GridView mGridView;
	private ItemGridAdapter mGridAdapter;
	private View mBodyView;
	private ProgressBar mProgressBar;

	/**
	 * Tab titles indexed by the position passed to newInstance, so getTitle accepts only 0 to 3.
	 */
	private final static String[] TITLES = new String[] {"All Items", "Cosmetics", "Weapons", "Tools"};
	
	/**
	 * Stores the tab position and the filter bundle under fixed keys; the whole argument bundle is
	 * later passed to ItemGridAdapter.
	 */
	public static ItemGridFragment newInstance(int position, Bundle filter) {
		ItemGridFragment self = new ItemGridFragment();
		final Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBundle("filterBundle", filter);
		self.setArguments(args);
		return self;
	}
	
	public static String getTitle(int position) {
		return TITLES[position];
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		// The adapter is created here rather than in onCreate, so invalidate does nothing until
		// the view exists.
		mGridAdapter = new ItemGridAdapter(getActivity(), getArguments());
		mBodyView = inflater.inflate(R.layout.item_grid,container,false);
		
		mGridView = (GridView) mBodyView.findViewById(R.id.gridview);
		mProgressBar = (ProgressBar) mBodyView.findViewById(R.id.progressBar);

		mGridView.setOnItemClickListener(this);
		
		Log.d(TAG, "onCreateView");
		
		return mBodyView;
	}
	
	public void onResume() {
		super.onResume();
		Fentavan.schemaManager.addSchemaListeners(this);

		// The adapter is attached on each resume and detached in onPause, so the grid holds it
		// only while the fragment is in front.
		mGridView.setAdapter(mGridAdapter);
		
		if (Fentavan.schemaManager.isLoaded(Fentavan.GAME_ID_TF2)) {
			mProgressBar.setVisibility(View.GONE);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		Log.d(TAG, "onResume" + mGridAdapter.getCount());
	}
	
	public void onPause() {
		super.onPause();
		
		Fentavan.schemaManager.removeSchemaListeners(this);
		
		mGridView.setAdapter(null);
	}

	/**
	 * The host activity must be an ItemsActivity or the cast throws; the analytics label is the
	 * same whatever tab is shown.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SchemaItem item = mGridAdapter.getItem(position);
		ItemsActivity itemsActivity = (ItemsActivity) getActivity();
		itemsActivity.setItem(item);
		sendEvent("ui_action", "button_press", "open_item_stats_allitems", 1L);
	}

	/**
	 * The gameid is not checked, so a load for any game refreshes the grid and hides the bar.
	 */
	public void onLoadSchema(int gameid) {
		mGridAdapter.notifyDataSetChanged();
		mProgressBar.setVisibility(View.GONE);
	}
	
	public void onUnloadSchema(int gameid) {
		mGridAdapter.notifyDataSetChanged();
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void onFetchingSchema(int gameid) {
		
	}

	public void invalidate() {
		if (mGridAdapter != null)
			mGridAdapter.notifyDataSetChanged();
		
	}
	
}
