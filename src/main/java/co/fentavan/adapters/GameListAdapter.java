/*
 * Adapts a list of GameItem to rows. Resource id 0 goes to ArrayAdapter because getView never
 * inflates: it reuses a recycled GameItemView or makes a new one, then rebinds it to the item at
 * that position.
 */
package co.fentavan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import co.fentavan.GameItem;
import co.fentavan.views.GameItemView;

/**
 * A list of game items, one GameItemView a row.
 */
public class GameListAdapter extends ArrayAdapter<GameItem> {
    public GameListAdapter(Context context, List<GameItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameItemView view = convertView == null ? new GameItemView(getContext()) : (GameItemView) convertView;
        view.setItem(getItem(position));
        return view;
    }
}
