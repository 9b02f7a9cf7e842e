/*
 * Shows a list in a fragment. newInstance puts the given position into the arguments bundle, and
 * onCreateView inflates fragment_market, whose root view is itself the ListView, then binds a new
 * MarketListAdapter to it.
 */
package co.fentavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.fentavan.R;
import co.fentavan.adapters.MarketListAdapter;

import com.actionbarsherlock.app.SherlockFragment;

public class MarketFragment extends SherlockFragment
{
    /*
    ================================================================================
    Constructor
    ================================================================================
    */

    public static MarketFragment newInstance(int position) {
        MarketFragment self = new MarketFragment();

        // Create arguments
        Bundle args = new Bundle();
        // Anything that reads this value from getArguments() must use the "position" key.
        // Arguments set here are restored by the framework when it recreates the fragment, which
        // plain fields set in newInstance would not be.
        args.putInt("position", position);
        self.setArguments(args);

        return self;
    }

    /*
    ================================================================================
    Variables
    ================================================================================
    */

    private View mBodyView;

    // List
    private MarketListAdapter mListAdapter;
    private ListView mListView;

    /*
    ================================================================================
    Creation
    ================================================================================
    */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get body view
        mBodyView = inflater.inflate(R.layout.fragment_market, container, false);

        // Setup list adapter
        mListAdapter = new MarketListAdapter(getActivity());

        // Setup list view
        mListView = (ListView) mBodyView;
        // The cast above relies on the root element of fragment_market being a ListView. A fresh
        // adapter is created each time the view is rebuilt, so the adapter does not outlive its
        // view.
        mListView.setAdapter(mListAdapter);

        return mBodyView;
    }

    /* ------------------------------------------------------------------------------ */
}
