/*
 * A scrollable panel that shows a bot's login status and takes a code. The constructor inflates
 * the layout and builds a REST client. Views are bound in onFinishInflate, so statusText and
 * codeBox are null until then. checkStatusAsync shows pending and then sets online or offline from
 * the reply, with a failed request shown as offline. Pressing done or Enter in the code box passes
 * the typed text to UserManager.
 */
package co.fentavan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnEditorAction;

import co.fentavan.R;
import co.fentavan.SteamBotService;
import co.fentavan.SteamBotStatus;
import co.fentavan.managers.UserManager;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SteamBotLoginView extends ScrollView {

    /**
     * Values for setOnlineStatus; any value other than PENDING or ONLINE shows as offline.
     */
    public static final int PENDING = 0;
    public static final int OFFLINE = 1;
    public static final int ONLINE = 2;
    @InjectView(R.id.steam_bot_status)
    TextView statusText;
    @InjectView(R.id.steam_bot_code)
    EditText codeBox;
    private final SteamBotService bots;

    public SteamBotLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.steam_bot_login, this, true);
        // Stretches the content to fill the viewport when it is shorter than the scroll view.
        setFillViewport(true);
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("http://api.tradeapp.example:1339").build();
        // Built once per view; checkStatusAsync makes every call through it.
        bots = restAdapter.create(SteamBotService.class);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits until inflation has finished so the child views exist; the view itself is
        // the source searched.
        ButterKnife.inject(this);
    }

    @OnEditorAction(R.id.steam_bot_code)
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the IME done action or a hardware Enter key-down; because key-up is ignored, one
        // Enter press sends the code once.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            UserManager userManager = UserManager.getInstance();
            String code = codeBox.getText().toString();
            userManager.loginWithCode(code);
            // True consumes the action; other actions return false so default editor handling
            // runs.
            return true;
        }
        return false;
    }

    public void checkStatusAsync() {
        setOnlineStatus(PENDING);
        // With this Retrofit callback API, success and failure are delivered on the Android main
        // thread by default, so setOnlineStatus can update the TextView.
        bots.getStatus(new Callback<SteamBotStatus>() {
            @Override
            public void success(SteamBotStatus steamBotStatus, Response response) {
                if (steamBotStatus.isLoginOnline()) {
                    setOnlineStatus(ONLINE);
                } else {
                    setOnlineStatus(OFFLINE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                setOnlineStatus(OFFLINE);
            }
        });
    }

    public void setOnlineStatus(int status) {
        // Builds "label state" from string resources, e.g. the status label, a space, then the
        // pending text.
        String statusStr = getContext().getString(R.string.steam_bot_status_text) + " ";
        if (status == PENDING) {
            statusStr += getContext().getString(R.string.steam_bot_status_pending);
        } else if (status == ONLINE) {
            statusStr += getContext().getString(R.string.steam_bot_status_online);
        } else {
            statusStr += getContext().getString(R.string.steam_bot_status_offline);
        }
        statusText.setText(statusStr);
    }
}
