/*
 * Binds SteamBotLoginView's status and code fields to views found in a source and sends the code
 * box's editor actions to the view's onEditorAction. findRequiredView throws if either id is
 * absent, and reset sets both fields back to null.
 */
package co.fentavan.views;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.fentavan.R;

public class SteamBotLoginView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SteamBotLoginView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.steam_bot_status, "field 'statusText'");
        target.statusText = (TextView) view;
        view = finder.findRequiredView(source, R.id.steam_bot_code, "field 'codeBox' and method 'onEditorAction'");
        target.codeBox = (EditText) view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
                return target.onEditorAction(p0, p1, p2);
            }
        });
    }

    public static void reset(SteamBotLoginView target) {
        target.statusText = null;
        target.codeBox = null;
    }
}
