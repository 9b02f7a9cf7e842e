/*
 * Shows a bottom-anchored dialog of nine class toggles tied to bits of ItemFilter's shared class
 * filter, where toggle i controls bit i-1. Each click calls ItemFilter.toggleClass for that bit.
 * It then rereads the filter to set the selected state of the toggle and of the anchor button
 * passed in.
 */
package co.fentavan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import co.fentavan.R;
import co.fentavan.tf2.ItemFilter;

public class FilterDialog extends Dialog implements View.OnClickListener
{
  private View button;
  
  public FilterDialog (Context context, View btn)
  {
    super(context, R.style.custommenuStyle);
    button = btn;
  }

  @Override
  protected void onCreate (Bundle savedInstanceState)
  {
    setContentView(R.layout.dialog_tf2_class_filter);

    // Set width to fill parent, and bottom gravity
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    getWindow().setGravity(Gravity.BOTTOM);
    getWindow().setBackgroundDrawableResource(R.drawable.bg_gradient_dark);

    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.dimAmount = 0.3f;
    getWindow().setAttributes(lp);
    
    setCanceledOnTouchOutside(true);

    boolean selectedAtLeastOne = false;
    
    // class filter buttons are named filter_class1 .. filter_class9
    for (int i = 1; i <= 9; i++)
    {
      int resID = getContext().getResources().getIdentifier("filter_class" + i, "id", getContext().getPackageName());
      ImageView iv = (ImageView)findViewById(resID);
      // Replacing the view ID with 1 to 9 lets onClick derive the bit from v.getId().
      iv.setId(i);

      // For i = 3 the mask is 2^2 = 4, so that toggle starts selected when bit 2 is set.
      if ((ItemFilter.getGlobalClassFilter() & (int)Math.pow (2, i-1)) != 0) 
      {
        iv.setSelected(true);
        selectedAtLeastOne = true;
      }
      
      iv.setOnClickListener(this);
      button.setSelected(selectedAtLeastOne);
    }
  }

  @Override
  public void onClick(View v)
  {
    // filter_class() where () is the TF2Class ID.
    // ID's starts at 1.  2^(1-1) = 1

    ItemFilter.toggleClass((int)Math.pow (2, v.getId()-1));

    // Reads the filter back after toggling, so the view shows the stored state.
    if ((ItemFilter.getGlobalClassFilter() & (int)Math.pow (2, v.getId()-1)) != 0)
      v.setSelected(true);
    else
      v.setSelected(false);
    
    if (ItemFilter.getGlobalClassFilter() == 0)
      Toast.makeText(getContext(), "All class filters removed", Toast.LENGTH_SHORT).show();
    else
      Toast.makeText(getContext(), "Showing only selected class items", Toast.LENGTH_SHORT).show();

    // The anchor button shows as selected whenever any class bit remains set.
    button.setSelected(ItemFilter.getGlobalClassFilter() != 0);
  }
}
