/*
 * Draws a schema item's large image, name, level range and a list of capability badges into a
 * vertical container. Each onItemChange clears the container and rebuilds every row, so repeated
 * calls do not stack rows. A badge is green when its flag is set, and red with a negated sentence
 * when it is not.
 */
package co.fentavan.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.schema.SchemaItem;
import co.fentavan.schema.SchemaItemCapabilities;
import co.fentavan.tf2.TF2Item;

import java.util.Map;

public class ItemInfoFragment extends ItemHolderFragment {
	private View mBodyView;
	private TextView mItemName;
	private ImageView mIcon;
	private LinearLayout mInfo;

	/**
	 * Opaque ARGB colours for the badge background: green for a capability the item has, red for
	 * one it lacks.
	 */
	public static final int CAN_COLOR = 0xFF00CC00,
							CANNOT_COLOR = 0xFFCC0000;
	
	public ItemInfoFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBodyView = inflater.inflate(R.layout.fragment_item_info, container, false);
		mItemName = (TextView) mBodyView.findViewById(R.id.name);
		mIcon = (ImageView) mBodyView.findViewById(R.id.icon);
		mInfo = (LinearLayout) mBodyView.findViewById(R.id.info);
		
		return mBodyView;
	}
	
	@Override
	public void onItemChange(SchemaItem item) {
		Fentavan.imageloader.displayImage(item.image_url_large, mIcon);
		mItemName.setText(item.item_name);
		mItemName.setTypeface(TF2Item.getTypeface(getActivity()));
		
		// Cleared first because the rows below are appended rather than replaced.
		mInfo.removeAllViews();
		
		this.createMinLevel();
		this.createMaxLevel();
		
		this.displayCapilities();
	}
	
	public void createMinLevel() {
		// Reads through getItem, which returns the item set by setItem or found by defindex, not
		// the argument given to onItemChange.
		short min = getItem().min_ilevel;
		TextView minLevel = new TextView(getActivity());
		minLevel.setGravity(Gravity.CENTER);
		minLevel.setText("Minimum level: " + min);
		mInfo.addView(minLevel);
	}
	
	public void createMaxLevel() {
		short max = getItem().max_ilevel;
		TextView maxLevel = new TextView(getActivity());
		maxLevel.setGravity(Gravity.CENTER);
		maxLevel.setText("Maximum level: " + max);
		mInfo.addView(maxLevel);
	}
	
	public void displayCapilities() {
		SchemaItemCapabilities capabilities = getItem().capabilities;
		String desc;
		
		desc = "Item can be restored";
		createCapilitiyText(desc, capabilities.can_be_restored);
		
		desc = "can_card_upgrade (?)";
		createCapilitiyText(desc, capabilities.can_card_upgrade);
		
		desc = "can_consume (?)";
		createCapilitiyText(desc, capabilities.can_consume);
		
		desc = "Item will have craft number attached";
		createCapilitiyText(desc, capabilities.can_craft_count);

		desc = "Item will be craftable after purchasing";
		createCapilitiyText(desc, capabilities.can_craft_if_purchased);
		
		desc = "Crafter's name will appear on this item when crafted";
		createCapilitiyText(desc, capabilities.can_craft_mark);
		
		desc = "Item can be gift wrapped";
		createCapilitiyText(desc, capabilities.can_gift_wrap);
		
		desc = "can_killstreakify (?)";
		createCapilitiyText(desc, capabilities.can_killstreakify);
		
		desc = "can_strangify (?)";
		createCapilitiyText(desc, capabilities.can_strangify);

		desc = "Item can be opened";
		createCapilitiyText(desc, capabilities.decodable);

		desc = "Name/Desc tags can be used on this item";
		createCapilitiyText(desc, capabilities.nameable);

		desc = "Paint can be used on this item";
		createCapilitiyText(desc, capabilities.paintable);

		desc = "Item can have strange parts attached";
		createCapilitiyText(desc, capabilities.strange_parts);

		desc = "Item can be used as an action slot item";
		createCapilitiyText(desc, capabilities.usable);

		desc = "Item can be used without being assigned a loadout slot";
		createCapilitiyText(desc, capabilities.usable_gc);
		
		// Extra capability keys from any() are shown under their raw key after the named ones;
		// each value must be a non-null Boolean, since the cast and the unboxing in the call throw
		// otherwise.
		for (Map.Entry<String, Object> entry : capabilities.any().entrySet()) {
			String key = entry.getKey();
			Boolean value = (Boolean) entry.getValue();
			createCapilitiyText(key, value);
		}
	}
	
	public void createCapilitiyText(String text, boolean isCapable) {
		TextView textView = new TextView(getActivity());
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.capability_text);
        // The background resource must inflate to a GradientDrawable for this cast to succeed; its
        // colour is then set per badge.
        GradientDrawable draw = (GradientDrawable)textView.getBackground();
        
        if (isCapable)
        	draw.setColor(CAN_COLOR);
        else
        	draw.setColor(CANNOT_COLOR);
        
        String s;
        
        // Negation is plain replacement of every occurrence: "Item can be restored" becomes "Item
        // cannot be restored", and a false "can_consume (?)" becomes "cannot_consume (?)". Text
        // containing neither word is left unchanged, so only the red colour marks it.
        if (!isCapable)
        	s = text.replace("will", "will not").replace("can", "cannot");
        else
        	s = text;
                
		textView.setGravity(Gravity.CENTER);
		textView.setText(s);
		textView.setPadding(6, 6, 6, 6);
		
		mInfo.addView(textView);
	}
}
