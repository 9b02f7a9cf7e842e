/*
 * Sets up a list screen that takes an item-type filter. On create it reads an optional
 * "filtertype" argument, using 0 when no arguments are given, and passes it with the selected
 * user's items to ItemFilter.createFilteredList. The view inflates the user_select layout and
 * binds its list view to lAdapter.
 */
package co.fentavan.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.adapters.GameListAdapter;
import co.fentavan.tf2.ItemFilter;

import com.actionbarsherlock.app.SherlockFragment;

public class BackpackListFragment extends SherlockFragment {

    public static final String TAG = "BackpackListFragment";
    private Bundle args;
    GameListAdapter lAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        args = getArguments();
        if (Fentavan.itemManager.getItems().size() == 0) {
        }
        getActivity().getApplicationContext();

        // User selected item types filter
        int filter = 0;
        // With no arguments the filter stays 0. Otherwise "filtertype" is read, and Bundle.getInt
        // gives 0 if that key is missing.
        if (args == null) {
            filter = 0;
        } else {
            filter = args.getInt("filtertype");
            Log.d(TAG, "this one has a filter! " + filter);
        }

        ItemFilter.createFilteredList(
                Fentavan.itemManager.getSelectedUserItems(), filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_select, container, false);

        ListView listview = (ListView) view.findViewById(R.id.user_list);

        listview.setAdapter(lAdapter);
        // A divider height of 0 puts the rows flush against each other.
        listview.setDividerHeight(0);

        return view;
    }

}
