/*
 * Shows one schema item: its icon, name, description and attribute lines, then the item's class
 * view. onCreateView caches the child views and onItemChange fills them, so onItemChange needs
 * onCreateView to have run first. The icon is loaded through the shared image loader with this
 * fragment as its listener, so the progress bar shows when loading starts and hides on completion,
 * failure or cancel.
 */
package co.fentavan.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.fentavan.ItemDescriptionText;
import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.dialogs.ItemStatDialog;
import co.fentavan.schema.ItemAttribute;
import co.fentavan.schema.Schema;
import co.fentavan.schema.SchemaItem;
import co.fentavan.schema.SchemaItemAttribute;
import co.fentavan.tf2.TF2Item;
import co.fentavan.views.TF2ItemClassView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Collections;

public class ItemDisplayFragment extends ItemHolderFragment implements ImageLoadingListener {
    private static final String TAG = "ItemDisplayFragment";

    private TextView mItemName;
    private TextView mItemDesc;

    private ProgressBar mIconLoading;
    private ImageView mIcon;

    private LinearLayout mInfo;
    private View mBodyView;

    TF2ItemClassView mItemClassView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBodyView = inflater.inflate(
                R.layout.fragment_item_display,
                container,
                false);

        mIcon = (ImageView) mBodyView.findViewById(R.id.icon);
        mInfo = (LinearLayout) mBodyView.findViewById(R.id.info);
        mIconLoading = (ProgressBar) mBodyView.findViewById(R.id.icon_loading);
        mItemName = (TextView) mBodyView.findViewById(R.id.name);
        mItemDesc = (TextView) mBodyView.findViewById(R.id.description);
        mItemClassView = (TF2ItemClassView) mBodyView.findViewById(R.id.item_class_view);

        return mBodyView;
    }

    @Override
    public void onItemChange(SchemaItem item) {
        // Prefer the large image, falling back to the regular one
        String image_url = item.image_url_large;

        // A null or empty large URL falls back to the regular image URL. For example,
        // image_url_large "" with image_url "a.png" loads "a.png".
        if (image_url == null || image_url.length() == 0) {
            image_url = item.image_url;
        }

        // Passing this as the listener ties the progress bar to the load callbacks below.
        Fentavan.imageloader.displayImage(image_url, mIcon, this);

        mItemName.setText(item.item_name);
        mItemName.setTypeface(TF2Item.getTypeface(getActivity()));
        mItemDesc.setText(item.item_description);
        mItemDesc.setTypeface(TF2Item.getTypeface(getActivity()));

        /*
         * Item description inflation handling
         */

        // Clear old inflated description if it exists
        mInfo.removeAllViews();
        // The attributes are sorted in place, so the item's own list keeps the effect order after
        // this call.
        Collections.sort(item.attributes, new ItemStatDialog.ItemAttributeEffectSort());
        // Each attribute's definition is looked up by name in the TF2 schema. A name the schema
        // can't resolve gives a null that is dereferenced on the next check.
        Schema schema = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);
        for (SchemaItemAttribute attr : item.attributes) {
            // Get attribute definition by name
            ItemAttribute itemAttribute = schema.getAttribute(attr.name);

            // Skip the crate attribute
            if (itemAttribute.defindex == TF2Item.ATTR_CRATE) {
                // Crate attributes produce no description line.
                continue;
            }

            boolean isUniqueForItem = false;
            // Create item description
            ItemDescriptionText descriptionText = this.createItemDescription(isUniqueForItem);
            // Set the item, let it decide is color and format it
            descriptionText.setItem(itemAttribute, attr.value);
        }

        // Lets set that main item picture if we can
        mItemClassView.show(item);
    }

    /**
     * Makes a centered description view and appends it to mInfo, so lines appear in call order.
     * They accumulate until the next onItemChange clears mInfo.
     */
    public ItemDescriptionText createItemDescription(boolean isUniqueForItem) {
        ItemDescriptionText itemDescription = new ItemDescriptionText(getActivity());

        // Center text
        itemDescription.setGravity(Gravity.CENTER);

        mInfo.addView(itemDescription);

        return itemDescription;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The bar shows on start, and each of the three end callbacks hides it again.
        mIconLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        mIconLoading.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        mIconLoading.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        mIconLoading.setVisibility(View.GONE);
    }

}
