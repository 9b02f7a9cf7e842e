/*
 * Centered text view that renders one recipe attribute, outputs as "+name" and inputs as "-name
 * xquantity", coloured by the attribute's quality through TF2Item.
 */
package co.fentavan;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import co.fentavan.backpack.BackpackItemAttribute;
import co.fentavan.tf2.TF2Item;

public class RecipeText extends TextView {
	
	private BackpackItemAttribute mBackpackItemAttr;
	
	public RecipeText(Context context) {
		super(context);
		
		setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	public void setAttribute(BackpackItemAttribute attr) {
		mBackpackItemAttr = attr;
		if(attr.is_output) {
			// For a strangifier output, the attribute's int value is looked up as a second item
			// definition, and its name goes right before the strangifier's own name with no
			// separator.
			if(attr.itemdef == TF2Item.ATTR_STRANGIFIER) {
				setText("+" + TF2Item.getName(attr.getIntValue(), attr.quality) + TF2Item.getName(attr.itemdef, attr.quality));
			} else
				setText("+" + TF2Item.getName(attr.itemdef, attr.quality));
		} else {
			// Inputs with itemdef -1 keep their previous text, but the colour is still set.
			if(attr.itemdef != -1) {
				setText("-" + TF2Item.getName(attr.itemdef, attr.quality) + " x" + attr.quantity);
			}
		}
		
		setTextColor(TF2Item.getColor(attr.quality));
	}
}
