/*
 * Bottom-anchored dialog offering item actions as one list of text options, each of which opens a
 * browser page, a video, or the 3D view for a BackpackItem. The constructor shows the wiki, stats
 * and history options at once. Once setTF2Wiki has registered the dialog as a TF2Wiki listener,
 * onParse appends the demonstration and 3D options when the parsed page has them. The inner
 * adapter holds the same list object, so appending and then calling notifyDataSetChanged refreshes
 * both the rows and the id map.
 */
package co.fentavan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.fentavan.R;
import co.fentavan.TF2Wiki;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.tf2.TF2Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemStatListOptionDialog extends Dialog implements TF2Wiki.TF2WikiListener {

    private static final String TAG = "ItemStatListOptionDialog";

    /**
     * The labels double as keys: the click handler compares the clicked row text with these exact
     * strings, so the trailing spaces are part of each value.
     */
    public static final String TEXT_WIKI =          "View official wiki page   ";
    public static final String TEXT_STATS =         "View stats on backpack.tf ";
    public static final String TEXT_DEMOSTRATION =  "View demonstration video  ";
    public static final String TEXT_3D =            "View 3D Model             ";
    public static final String TEXT_HISTORY =       "View item history on backpack.tf ";

    private BackpackItem mItem;
    private ListView listView;
    /**
     * Backing list handed to the adapter; onParse appends to it, so its order is the on-screen
     * order.
     */
    ArrayList<String> list;

    /**
     * Set only in onParse and null until then, which is why the demonstration option is added only
     * when it is non-null.
     */
    private Uri mYoutubeURI;

    StableArrayAdapter adapter;

    private TF2Wiki mTF2Wiki;

    public ItemStatListOptionDialog(Context context, BackpackItem item) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_stat_list);

        mItem = item;

        listView = (ListView) findViewById(R.id.item_stat_list);

        getWindow().setGravity(Gravity.BOTTOM);

        // Only options that need no wiki data start out; the other two are appended later by
        // onParse.
        String[] values = new String[] { TEXT_WIKI, TEXT_STATS, TEXT_HISTORY };
        list = new ArrayList<String>();
        for (int i = 0; i < values.length; ++i) {
            list.add(values[i]);
        }
        adapter = new StableArrayAdapter(getContext(),
                R.layout.item_stat_list_item, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final String item = (String) parent.getItemAtPosition(position);

                // Each branch builds an ACTION_VIEW intent from item fields, e.g. defindex 5021,
                // quality 6 and crateNumber 0 give a stats path ending in /stats/5021/6/0.
                if(item.equals(TEXT_HISTORY)) {
                    String url = "http://backpack.tf/item/" + mItem.id;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    getContext().startActivity(i);

                } else if(item.equals(TEXT_STATS)) {
                    String url = "http://backpack.tf/stats/" + mItem.defindex + "/"
                            + mItem.quality + "/" + mItem.crateNumber;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    getContext().startActivity(i);

                } else if(item.equals(TEXT_DEMOSTRATION)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(mYoutubeURI);
                    getContext().startActivity(i);

                } else if(item.equals(TEXT_3D)) {
                    // Needs setTF2Wiki to have been called; this option only appears after
                    // onParse, which the registered wiki triggers.
                    mTF2Wiki.open3DView(getContext());
                    // Only this branch closes the dialog; the browser-opening branches leave it
                    // showing.
                    dismiss();

                } else if(item.equals(TEXT_WIKI)) {
                    String url = TF2Item.getWikiURL(mItem.defindex);

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(browserIntent);

                }
            }

        });
    }

    /* Wiki info retrieval - - - - - - - - - */

    public void setTF2Wiki(TF2Wiki wiki) {
        // Keeps the wiki so the 3D option can call open3DView, and subscribes so onParse is
        // delivered.
        mTF2Wiki = wiki;
        wiki.addListener(this);
    }

    @Override
    public void onParse(TF2Wiki wiki) {
        mYoutubeURI = wiki.getYoutubeURI();
        if(mYoutubeURI != null) {
            list.add(TEXT_DEMOSTRATION);
        }

        if(wiki.get3DElementHTML() != null) {
            list.add(TEXT_3D);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWikiCancelled() {
        mTF2Wiki = null;
    }



    /**
     * Adapter whose row id is the position of the row's text in the shared list, rebuilt on every
     * notifyDataSetChanged so ids follow appends.
     */
    public class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
        private int resourceID;

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {
            super(context, textViewResourceId, objects);
            this.resourceID = textViewResourceId;
            // Fills mIdMap for the initial rows; without it getItemId would find no entry before
            // the first change.
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            // Looks up by text, so two rows with equal text share the id of the later one.
            return mIdMap.get(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates against the dialog's ListView to get its layout params without
                // attaching, since the list view attaches rows itself.
                view =  li.inflate(resourceID, listView, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.item_stat_option_title);
            // Reads the outer list directly; it is the same object passed to super, so the
            // position matches getItem.
            tv.setText(list.get(position));

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            // The text-to-index map is recomputed from scratch before listeners are told, so ids
            // are ready when the list view rebinds. Example: after onParse adds both options, the
            // demonstration label maps to 3 and the 3D label to 4.
            mIdMap.clear();
            for (int i = 0; i < list.size(); ++i) {
                mIdMap.put(list.get(i), i);
            }
            super.notifyDataSetChanged();
        }

    }

}
