/*
 * TextView that renders one schema attribute of an item as a bulleted description line, colored by
 * the attribute's effect type. setItem hides the view, and then setItemText converts the raw value
 * according to the attribute's description format and fills "%s1" in the description string. The
 * overridden setText makes the view visible whenever text is set, so a line that gets no text
 * stays hidden. Hidden attributes are hidden again unless a format case has set overrideHidden.
 */
package co.fentavan;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import co.fentavan.schema.ItemAttribute;
import co.fentavan.schema.Schema;
import co.fentavan.schema.UnusualType;
import co.fentavan.tf2.TF2Item;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemDescriptionText extends TextView {
    private static final String TAG = "ItemDescriptionText";
    ItemAttribute mAttribute;
    Object mValue;
    boolean overrideHidden;

    public ItemDescriptionText(Context context) {
        super(context);
    }

    public void setItem(ItemAttribute attribute, Object value) {
        // The view starts hidden; only the setText override makes it visible again.
        setVisibility(View.GONE);
        mAttribute = attribute;
        mValue = value;
        setMaxLines(10);
        setItemText();
        setItemColor();

        // overrideHidden is never reset, so once a format case sets it, the flag also applies to
        // later setItem calls on this view.
        if(mAttribute.hidden && !overrideHidden) {
            setVisibility(View.GONE);
        }
    }

    public void setText(String text) {
        super.setText(text);
        setVisibility(View.VISIBLE);
    }

    private void setItemText() {
        if(mAttribute.description_format != null && mAttribute.description_string != null) {
            boolean hasData = false;
            boolean isNumber = false;
            boolean isString = false;
            double percentageValue = 0;

            switch (mAttribute.description_format) {
                case value_is_inverted_percentage:
                    hasData = true;
                    isNumber = true;
                    percentageValue = Double.valueOf(mValue.toString());
                    // For example, 0.75 gives (1 - 0.75) * 100 = 25.
                    percentageValue = (1 - percentageValue) * 100;
                    break;
                case value_is_percentage:
                    hasData = true;
                    isNumber = true;
                    percentageValue = Double.valueOf(mValue.toString());
                    // For example, 1.25 gives 25. Exactly 1 gives 0, which would be dropped as
                    // zero, so overrideHidden forces the line to show.
                    if(percentageValue == 1) {
                        overrideHidden = true;
                    }
                    percentageValue = (percentageValue - 1) * 100;
                    break;
                case value_is_additive_percentage:
                    hasData = true;
                    isNumber = true;
                    // For example, 0.15 gives 15.
                    percentageValue = Double.valueOf(mValue.toString()) * 100;
                    break;
                case value_is_additive:
                    hasData = true;
                    isNumber = true;
                    percentageValue = Double.valueOf(mValue.toString());
                    break;
                // This case falls through to the plain description with no value filled in.
                case value_is_or:
                    break;
                case value_is_account_id:
                    hasData = true;
                    isString = true;
                    overrideHidden = true;
                    break;
                case value_is_particle_index:
                    // The value is an unusual type ID that is looked up in the TF2 schema; when
                    // the ID is absent, the manager is told and the plain description is used.
                    double typeID = Double.valueOf(mValue.toString());
                    Schema mInventorySchema = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);
                    UnusualType unusualType = mInventorySchema.getUnusual((int) typeID);
                    if(unusualType == null) {
                        Fentavan.schemaManager.onMissingItem();
                        break;
                    }
                    hasData = true;
                    mValue = unusualType.name;
                    isString = true;
                    break;
                case value_is_date:
                    long unixTimestamp;
                    // A non-numeric timestamp returns before any text is set, so the view stays
                    // hidden.
                    try {
                        unixTimestamp = Long.valueOf(mValue.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    
                    SimpleDateFormat simpleDate = new SimpleDateFormat(
                            "EEE MMM dd, yyyy 'at' hh:mm:ssa z");
                    // The value is in seconds and is scaled to the milliseconds that Date expects.
                    Date date = new Date(unixTimestamp * 1000);
                    mValue = simpleDate.format(date);
                    hasData = true;
                    isString = true;
                    overrideHidden = true;
                    break;


            }

            String descriptionString = mAttribute.description_string;
            descriptionString = descriptionString.replace("\n", " ");
            String bulletStr = Html.fromHtml("&#8226; ").toString();

            if(hasData && isNumber) {
                // Keeps at most one decimal: 25.0 becomes "25" and 12.34 becomes "12.3".
                DecimalFormat df = new DecimalFormat("#.#");
                String formattedValue = df.format(percentageValue);

                // Numeric lines whose value is zero are dropped unless overrideHidden is set.
                boolean nonZeroValue = (percentageValue != 0);

                if(nonZeroValue || overrideHidden)
                    setText(bulletStr + descriptionString.replace("%s1", formattedValue));

            } else if(hasData && isString) {
                String formattedValue = mValue.toString();
                setText(bulletStr + descriptionString.replace("%s1", formattedValue));
            } else {
                setText(bulletStr + descriptionString);
            }
        }
    }

    private void setItemColor() {
        // With no effect type, the default text color is kept.
        if (mAttribute.effect_type != null) {
            switch(mAttribute.effect_type){
                case positive:
                    setTextColor(TF2Item.COLOR_POSITIVE);
                    break;
                case negative:
                    setTextColor(TF2Item.COLOR_NEGATIVE);
                    break;
                case neutral:
                    setTextColor(TF2Item.COLOR_NEUTRAL);
                    break;
            }
        }
    }
}
