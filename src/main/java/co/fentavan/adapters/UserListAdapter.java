/*
 * Builds Player rows from list_row and marks the user that UserManager reports as selected. Each
 * row gets an avatar border colored by online and game state, an avatar image that is cleared and
 * then loaded when a URL exists, and the player's long name. The selected row gets a highlighted
 * background with bold text; other rows get a plain background with normal text. setBorderColor
 * draws on the avatar_border field that getView assigns just before calling it.
 */
package co.fentavan.adapters;

import android.content.Context;
import android.graphics.Typeface;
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
import co.fentavan.managers.UserManager;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<Player> {
	
	public static final int COLOR_STEAM_GREEN = 0xFF7FCF00;
	public static final int COLOR_STEAM_BLUE  = 0xFF6FBDFF;
	public static final int COLOR_STEAM_GREY  = 0xFF706C6B;
	float density;
	View avatar_border;

	public UserListAdapter(Context context, int textViewResourceId,
			List<Player> objects) {
		super(context, textViewResourceId, objects);
		// density is an instance field, so it is still 0 at this point and is read from the
		// display metrics for every adapter.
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
		// Clearing first stops a recycled row from showing the previous player's avatar, including
		// when this player has no URL.
		iview.setImageBitmap(null);
		if (user.getAvatarURL() != null) {
			Fentavan.imageloader.displayImage(user.getAvatarURL(), iview);
		}
		
		String name = user.getLongName();
			
		TextView tview = (TextView) rowView.findViewById(R.id.label);
		tview.setText(name);
		
		Player thisPlayer = getItem(position);
		UserManager userManager = UserManager.getInstance();
		Player selectedPlayer = userManager.getSelectedUser();
		
		// Both branches set the background and the typeface, so a recycled row never keeps the
		// highlight of the row it showed before.
		if (thisPlayer.equals(selectedPlayer)) {
			rowView.findViewById(R.id.user_border).setBackgroundResource(R.drawable.user_row_selected);
			tview.setTypeface(null, Typeface.BOLD);
		} else {
			rowView.findViewById(R.id.user_border).setBackgroundResource(R.drawable.user_row);
			tview.setTypeface(null, Typeface.NORMAL);
		}
		
		return rowView;
	}
	public void setBorderColor(int color) {
		GradientDrawable bgShape = (GradientDrawable)avatar_border.getBackground();
	    // The stroke is 3 dp wide in pixels, for example 6 at density 2.0, and the OR with
	    // 0xFF000000 forces the colour opaque.
	    bgShape.setStroke((int)(3*density), 0xFF000000|color);
	}
}
