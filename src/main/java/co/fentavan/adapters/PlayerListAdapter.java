/*
 * Builds Player rows from list_row: an avatar border colored by online and game state, the avatar
 * image loaded by URL, and the profile name. getView sets the avatar_border field for the current
 * row just before setBorderColor reads it, so setBorderColor depends on that lookup having just
 * run. Density is cached in a static field and scales the stroke width.
 */
package co.fentavan.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.fentavan.Fentavan;
import co.fentavan.Player;
import co.fentavan.R;

import java.util.List;

public class PlayerListAdapter extends ArrayAdapter<Player> {
	
	private View avatar_border;
	
	public static final int COLOR_STEAM_GREEN = 0xFF7FCF00;
	public static final int COLOR_STEAM_BLUE  = 0xFF6FBDFF;
	public static final int COLOR_STEAM_GREY  = 0xFF706C6B;
	
	/**
	 * Zero means not yet read: the first adapter built stores the display density, and later
	 * adapters reuse it.
	 */
	private static float density = 0;

	public PlayerListAdapter(Context context, int textViewResourceId,
			List<Player> players) {
		super(context, textViewResourceId, players);
		if(density == 0)
		{
			density = context.getResources().getDisplayMetrics().density;
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Player user = getItem(position);
		View rowView = convertView;
		
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_row, null);

		}
		
		
		avatar_border = rowView.findViewById(R.id.avatar_border);		
		// A personastate of 0 gives grey. A positive state gives green when isPlaying(GAME_ID_TF2) holds,
		// otherwise blue.
		if (user.personastate > 0) {
			if (user.isPlaying(Fentavan.GAME_ID_TF2)) {
				setBorderColor(COLOR_STEAM_GREEN);
			} else {
				setBorderColor(COLOR_STEAM_BLUE);
			}
		} else {
			setBorderColor(COLOR_STEAM_GREY);
		}
		
		ImageView iview = (ImageView) rowView.findViewById(R.id.avatar);
		// An empty URL skips loading and never clears the view, so a recycled row keeps whatever
		// avatar it last showed.
		if(!user.getAvatarURL().equals(""))
			Fentavan.imageloader.displayImage(user.getAvatarURL(), iview);

		TextView tview = (TextView) rowView.findViewById(R.id.label);
		tview.setText(user.getProfileName());
		return rowView;
	}
	public void setBorderColor(int color) {
		GradientDrawable bgShape = (GradientDrawable)avatar_border.getBackground();
	    // The width is 3 dp in pixels, for example (int)(3*2.0) = 6 at density 2.0. The OR with
	    // 0xFF000000 forces the colour fully opaque.
	    bgShape.setStroke((int)(3*density), 0xFF000000|color);
	}
}
