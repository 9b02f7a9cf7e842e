/*
 * Shows a notice about private backpacks about one second after show() is called, unless the user
 * has already pressed OK. A stored flag, true by default, decides whether to show it; OK writes
 * false, while the other button only dismisses, so the notice returns next time. The delayed
 * request goes through a Handler, and a static isOpen flag keeps a second instance from opening
 * while one is showing.
 */
package co.fentavan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.fentavan.R;

import java.util.Timer;
import java.util.TimerTask;

public class InventoryPrivacyNotification extends Dialog
{
  public static final String PREFS_NAME = "NOTIFICATIONS";

  public static final String PRIVACY_NOTIFICATION = "inventory_privacy_notice";

  SharedPreferences settings;

  protected static final int DIALOG_OK = 0;

  /**
   * Static, so it is shared by every instance; onStop clears it.
   */
  private static boolean isOpen = false;

  /**
   * Created with the constructing thread's Looper, so showDialog runs on that thread rather than
   * on the Timer's thread.
   */
  private Handler mDialogHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case DIALOG_OK:
          showDialog();
          break;
      }
    }
  };

  public InventoryPrivacyNotification(Context context)
  {
    super(context);
    settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    setContentView(R.layout.dialog_inventory_privacy);

    setTitle("Backpack is private?");

    TextView notice = (TextView) findViewById(R.id.text);
    notice.setText(Html.fromHtml(getContext().getString(R.string.inventory_privacy_notice)));
    notice.setMovementMethod(LinkMovementMethod.getInstance());

    Button ok = (Button) findViewById(R.id.ok_button);
    Button showAgain = (Button) findViewById(R.id.show_again_button);

    ok.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        setShown();
        dismiss();
      }
    });

    showAgain.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismiss();
      }
    });
  }

  public boolean shouldShow()
  {
    return settings.getBoolean(PRIVACY_NOTIFICATION, true);
  }

  public void setShown()
  {
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(PRIVACY_NOTIFICATION, false);
    // apply writes the preference asynchronously.
    editor.apply();
  }

  @Override
  public void show()
  {
    // When the flag is false, nothing is scheduled and the dialog never appears.
    if (shouldShow())
    {
      final Timer timer = new Timer();
      TimerTask task = new TimerTask()
      {
        @Override
        public void run()
        {
          mDialogHandler.sendEmptyMessage(DIALOG_OK);
          // The timer has done its one task: end its thread.
          timer.cancel();
        }
      };

      // Schedule the task to run after 1000 ms
      timer.schedule(task, 1000);
    }
  }

  public void showDialog()
  {
    // Skips super.show() while any instance is open.
    if (isOpen == false)
    {
      super.show();
      isOpen = true;
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    isOpen = false;
  }

}
