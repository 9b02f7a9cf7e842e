/*
 * Keeps the followed players, the selected player and the logged-in account as one process-wide
 * instance, and stores all three as JSON in a private SharedPreferences file. Requests go through
 * a Retrofit API whose interceptor adds the stored account's steamid and token to each call.
 * Following or unfollowing a player triggers a refetch of the followed list, which is merged into
 * the in-memory list, saved, and passed to user listeners. Summaries are downloaded to a cache
 * file, then parsed on a background task and applied to the matching players. Changes reach other
 * code through the registered listener lists and through a shared broadcast Intent tagged with an
 * event code.
 */
package co.fentavan.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import co.fentavan.GoogleAccountsDialog;
import co.fentavan.Fentavan;
import co.fentavan.FentavanAPI;
import co.fentavan.FentavanCallback;
import co.fentavan.LoginCodeResponse;
import co.fentavan.Player;
import co.fentavan.R;
import co.fentavan.User;
import co.fentavan.helpers.URLs;
import co.fentavan.prices.PricesRoot;
import co.fentavan.responses.FollowResponse;
import co.fentavan.responses.LogoutResponse;
import co.fentavan.responses.PlayerList;
import co.fentavan.responses.UnfollowResponse;
import co.fentavan.tools.AsyncHttpToFile;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserManager implements Preference.OnPreferenceClickListener {
    public static final String TAG = "UserManager";
    /**
     * Private "Usermanager" file holding the keys "account", "users" and "selected_user_id". pref
     * and prefEdit below are the app-wide preferences taken from the application class, and
     * onUserChange also writes there.
     */
    private final SharedPreferences settings;
    SharedPreferences pref;
    SharedPreferences.Editor prefEdit;

    /**
     * Created by the first initialize call and returned by getInstance.
     */
    private static UserManager mInstance = null;
    Context context;

    /**
     * In-memory list that loadUsers replaces and onFollowingCB merges into. getUsers hands out
     * this same list object, so callers see later merges and can mutate it.
     */
    private ArrayList<Player> users;
    /**
     * Set from users by setUserBySteamID and selectUser. setTempSelectedUser can set any player,
     * including one not in users.
     */
    private Player selectedUser;

    private ArrayList<OnUserListener> mUserListeners;
    private ArrayList<OnSummaryListener> mSummaryListeners;

    /**
     * Sent as the "event" extra by broadcastEvent. In this class only EVENT_USER_CHANGE and
     * EVENT_USER_ADDED are actually broadcast.
     */
    public static final int EVENT_USER_CHANGE = 1;
    public static final int EVENT_USER_ADDED = 2;
    public static final int EVENT_SUMMARIES_LOADED = 3;
    public static final int EVENT_SUMMARIES_FETCHED = 4;


    private FentavanAPI mFentavanAPI;

    private ArrayList<OnSubscribeListener> mSubscribeListeners;

    /**
     * Becomes true after the first successful merge of the followed list.
     */
    private boolean loaded;

    /**
     * Bit flags passed through the summary calls to the listeners. FLAG_NORMAL_CHECK is 0, so it
     * sets no bits.
     */
    public final static int FLAG_NORMAL_CHECK = 0;
    public final static int FLAG_SCHEDULED_CHECK = 1;

    /**
     * True only when every bit of flag is set in flags. For example, hasFlag(1, 3) gives (3 & 1)
     * == 1, which is true, while hasFlag(1, 2) gives 0 == 1, which is false.
     */
    public static boolean hasFlag(int flag, int flags) {
        return (flags & flag) == flag;
    }

    public static boolean isScheduled(int flags) {
        return hasFlag(FLAG_SCHEDULED_CHECK, flags);
    }

    /* Accounts */
    private Account mAccount;
    /**
     * Set by setAccount with a non-null account. The next successful followed-list merge reads it,
     * clears it and makes the account follow its own steamid if that id is missing from the list.
     */
    private boolean isFirstLoadAfterLogin = false;
    private ArrayList<OnAccountListener> mAccountListeners;

    /**
     * Stored by Jackson under the "account" key. Jackson uses the no-arg constructor when it reads
     * the object back.
     */
    public static class Account {
        public String steamid;
        public String token;

        public Account() {

        }

        public Account(String steamid, String token) {
            this.steamid = steamid;
            this.token = token;
        }
    }

    public interface OnAccountListener {
        public void onAccount(Account account);
    }

    /**
     * Only the first call uses ctx; later calls return the existing instance unchanged.
     */
    public static UserManager initialize(Context ctx) {
        if (mInstance == null) {
            mInstance = new UserManager(ctx);
        }

        return mInstance;
    }

    /**
     * Returns null until initialize has run.
     */
    public static UserManager getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Order matters here. initListeners, settings and prefEdit must all be set before loadUsers,
     * because restoring a selection goes through setUser, onUserChange and broadcastEvent, which
     * use all of them.
     */
    public UserManager(Context ctx) {
        context = ctx;
        initListeners();
        settings = ctx.getSharedPreferences("Usermanager", Context.MODE_PRIVATE);

        pref = Fentavan.pref;
        prefEdit = Fentavan.prefEdit;
        users = new ArrayList<Player>();


        loadUsers();

        initializeAPI();
    }

    /**
     * The interceptor calls getAccount on every request. Logging in or out therefore affects later
     * calls without rebuilding the adapter.
     */
    private void initializeAPI() {
        RestAdapter restAdapter = new RestAdapter.Builder().
            setEndpoint("https://api.fentavan.co").
            setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    Account account = getAccount();
                    if (account != null) {
                        request.addQueryParam("steamid", account.steamid);
                        request.addQueryParam("token", account.token);
                    }
                }
            }).
            build();

        mFentavanAPI = restAdapter.create(FentavanAPI.class);
    }

    /**
     * Returns the cached mAccount when present. Otherwise it parses the stored JSON: an empty
     * value gives null, and a parse failure also gives null without caching anything, so the next
     * call reads the stored value again.
     */
    public Account getAccount() {
        if (mAccount != null) {
            return mAccount;
        }
        String accountJSON = settings.getString("account", "");

        if (accountJSON.isEmpty()) {
            return null;
        } else {
            try {
                mAccount = Fentavan.mapper.readValue(accountJSON, Account.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return mAccount;
    }

    public boolean hasAccount() {
        return getAccount() != null;
    }

    /**
     * A null account removes the stored key and notifies listeners with null. A non-null account
     * is cached, marks the next followed-list load as the first after login, and is persisted. If
     * serialization fails, the in-memory account is dropped and listeners get null instead.
     */
    public void setAccount(Account account) {
        SharedPreferences.Editor edit = settings.edit();
        if (account == null) {
            edit.remove("account");
            edit.apply();

            mAccount = null;
            notifyNewAccount(null);
        } else {
            mAccount = account;
            isFirstLoadAfterLogin = true;
            try {
                edit.putString("account", Fentavan.mapper.writeValueAsString(mAccount));
                edit.apply();
            } catch (JsonProcessingException e) {
                mAccount = null;
                notifyNewAccount(null);
                return;
            }
            notifyNewAccount(mAccount);
        }
    }

    /**
     * Calls each account listener in registration order with the new account, or with null on
     * logout.
     */
    public void notifyNewAccount(Account account) {
        for (int i = 0; i < mAccountListeners.size(); i++) {
            mAccountListeners.get(i).onAccount(account);
        }
    }

    /**
     * A missing or unreadable "users" value yields an empty list. The selection is restored only
     * when users JSON exists and a selected id was stored, and restoring it fires onUserChange and
     * a broadcast.
     */
    public void loadUsers() {
        String usersJSON = settings.getString("users", "");
        String selected_steamid = settings.getString("selected_user_id", "");

        if (usersJSON.isEmpty()) {
            users = new ArrayList<Player>();
        } else {
            try {
                users = Fentavan.mapper.readValue(usersJSON, new TypeReference<ArrayList<Player>>() {});
            } catch (IOException e) {
                users = new ArrayList<Player>();
                e.printStackTrace();
            }
            if (!selected_steamid.isEmpty()) {
                setUserBySteamID(selected_steamid);
            }
        }
    }

    /**
     * With no selected player, apply commits nothing new, so any previously stored id stays.
     */
    public void saveSelectedUser() {
        SharedPreferences.Editor editor = settings.edit();
        if (selectedUser != null) {
            editor.putString("selected_user_id", selectedUser.steamid);
        }
        editor.apply();
    }

    /**
     * Writes the whole list. If serialization fails, the previously stored value is kept.
     */
    public void saveUsers() {
        try {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("users", Fentavan.mapper.writeValueAsString(users));
            editor.apply();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }


    /**
     * The local account is cleared whatever the server answers: a reply with success <= 0 is
     * routed to failure, which also clears it.
     */
    public void logout() {
        mFentavanAPI.logout(onLogoutCB);
    }

    private Callback<LogoutResponse> onLogoutCB = new FentavanCallback<LogoutResponse>() {
        @Override
        public void success(LogoutResponse logoutResponse, Response response) {
            super.success(logoutResponse, response);
            if (logoutResponse.success > 0) {
                setAccount(null);
            } else {
                failure(null);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            setAccount(null);
        }
    };

    /**
     * Only success == 1 stores the returned steamid and token, which notifies account listeners.
     * Other replies and network errors show a long toast and leave the account as it is.
     */
    public void loginWithCode(String code) {
        mFentavanAPI.loginCode(code, new Callback<LoginCodeResponse>() {
            @Override
            public void success(LoginCodeResponse loginCodeResponse, Response response) {
                if (loginCodeResponse.success == 1) {
                    setAccount(loginCodeResponse.steamid, loginCodeResponse.token);
                } else {
                    toast("Invalid code");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                toast("Network error");
            }

            public void toast(String text) {
                Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setAccount(String steamid, String token) {
        setAccount(new Account(steamid, token));
    }

    public void retrievePrices(Callback<PricesRoot> cb) {
        mFentavanAPI.prices(cb);
    }

    /**
     * The outcome arrives in onFollowCB.
     */
    public void followUser(String steamUser) {
        mFentavanAPI.follow(steamUser, onFollowCB);
    }

    public void unfollowUser(String steamUser) {
        mFentavanAPI.unfollow(steamUser, onUnfollowCB);
    }

    /**
     * On success, listeners get onUserAdded at once with a Player that carries only the followed
     * steamid. The full refetched list arrives later through onUsersLoaded. A success value <= 0
     * is reported like a network failure, with a toast.
     */
    private Callback<FollowResponse> onFollowCB = new FentavanCallback<FollowResponse>() {
        @Override
        public void success(FollowResponse followResponse, Response response) {
            super.success(followResponse, response);
            if (followResponse.success > 0) {
                retrieveUsers();
                Player player = new Player();
                player.steamid = followResponse.following;
                for (int i = 0; i < mUserListeners.size(); i++) {
                    mUserListeners.get(i).onUserAdded(player);
                }
            } else {
                failure(null);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Context ctx = getContext();
            Toast.makeText(ctx, ctx.getString(R.string.follow_user_failure), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Mirrors onFollowCB but calls onRemoveUser with the unfollowed steamid.
     */
    private Callback<UnfollowResponse> onUnfollowCB = new FentavanCallback<UnfollowResponse>() {
        @Override
        public void success(UnfollowResponse unfollowResponse, Response response) {
            super.success(unfollowResponse, response);
            if (unfollowResponse.success > 0) {
                retrieveUsers();
                Player player = new Player();
                player.steamid = unfollowResponse.unfollowing;
                for (int i = 0; i < mUserListeners.size(); i++) {
                    mUserListeners.get(i).onRemoveUser(player);
                }
            } else {
                failure(null);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Context ctx = getContext();
            Toast.makeText(ctx, ctx.getString(R.string.unfollow_user_failure), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * onUserChange writes the selection to both preference files and broadcasts EVENT_USER_CHANGE.
     */
    public void setUser(Player player) {
        selectedUser = player;
        for (int i = 0; i < mUserListeners.size(); i++) {
            OnUserListener listener = mUserListeners.get(i);
        }
        onUserChange();
        saveSelectedUser();
    }

    /**
     * Selects the first player whose steamid equals the argument. With no match, the current
     * selection is left unchanged.
     */
    public void setUserBySteamID(String steamid) {
        for (int i = 0; i < users.size(); i++) {
            Player player = users.get(i);
            if (player.steamid.equals(steamid)) {
                setUser(player);
                break;
            }
        }
    }

    /**
     * Changes only the in-memory list; nothing is saved until saveUsers runs.
     */
    public void addUser(Player user) {
        users.add(user);
        broadcastEvent(EVENT_USER_ADDED);
    }

    public void addUser(Player user, boolean sync) {
        addUser(user);
    }

    public interface OnUserListener {
        public void onUserAdded(Player user);
        public void onRemoveUser(Player user);
        public void onFetchUsers();
        public void onUsersLoaded(List<Player> users);
    }

    public void removeUser(User user, boolean sync) {

    }

    public void retrieveUsers() {
        mFentavanAPI.getFollowing(onFollowingCB);
    }

    /**
     * Merges the server list into users in place. The contains and indexOf lookups use
     * Player.equals, so what counts as the same player is decided there. For example, stored [A,
     * B] and server [B, C] first drop A, then replace B with the server copy and append C, giving
     * [B, C]. Players already present keep their position, and new ones go at the end.
     */
    private Callback<PlayerList> onFollowingCB = new FentavanCallback<PlayerList>() {
        @Override
        public void success(PlayerList playerList, Response response) {
            super.success(playerList, response);
            Log.d(TAG, response.getUrl());

            // A null list leaves users, loaded and the listeners untouched.
            if (playerList.get() == null) {

            } else {
                Iterator<Player> userIT = users.iterator();

                // Remove non-followed users
                while (userIT.hasNext()) {
                    Player user = userIT.next();
                    if (!playerList.get().contains(user)) {
                        userIT.remove();
                    }
                }

                // Add new users or update already present
                for (Player player : playerList.get()) {
                    int index = users.indexOf(player);
                    boolean usersContainsPlayer = index != -1;
                    if (usersContainsPlayer) {
                        users.set(index, player);
                    } else {
                        users.add(player);
                    }
                }
                // Persisted before listeners run, so a listener that reloads from storage sees the
                // merged list.
                saveUsers();

                if (isFirstLoadAfterLogin) {
                    isFirstLoadAfterLogin = false;
                    // The probe Player holds only the account's steamid. If it is absent,
                    // followUser runs, and its success triggers another retrieveUsers.
                    Player self = new Player();
                    self.steamid = getAccount().steamid;
                    if (!users.contains(self)) {
                        followUser(getAccount().steamid);
                    }
                }

                setLoaded(true);
                for (int i = 0; i < mUserListeners.size(); i++) {
                    mUserListeners.get(i).onUsersLoaded(users);
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Log.d(TAG, error.getUrl());
            error.printStackTrace();
        }
    };

    public List<Player> getUsers() {
        return users;
    }

    public int getUserCount() {
        return users.size();
    }

    /**
     * Broadcasts the change but, unlike setUser, writes nothing to either preference file.
     */
    public void setTempSelectedUser(Player user) {
        selectedUser = user;
        broadcastEvent(EVENT_USER_CHANGE);
    }

    /**
     * userSteamID must be non-null, since equals is called on it. Each steamid checked is logged
     * until the first match.
     */
    public void selectUser(String userSteamID) {
        int i = 0;
        for (Player user : users) {
            Log.d(TAG, user.steamid);
            if (userSteamID.equals(user.steamid)) {
                selectedUser = user;
                onUserChange();
                break;
            }
            i++;
        }
    }

    /**
     * position must be within 0 to size - 1; otherwise List.get throws IndexOutOfBoundsException.
     */
    public void selectUser(int position) {
        selectedUser = users.get(position);
        if (selectedUser != null) {
            onUserChange();
        }
    }

    /**
     * selectedUser must be non-null, because its steamid is read. The id is written to the
     * app-wide preferences as "selectedUserSteamID" and to the private file as "selected_user_id".
     */
    public void onUserChange() {
        prefEdit.putString("selectedUserSteamID", selectedUser.steamid);
        prefEdit.apply();

        broadcastEvent(EVENT_USER_CHANGE);

        saveSelectedUser();
    }

    public Player getSelectedUser() {
        return selectedUser;
    }

    /**
     * Returns false when nothing is selected; otherwise it compares with Player.equals.
     */
    public boolean isSelectedUser(Player user) {
        return getSelectedUser() == null ? false : getSelectedUser().equals(user);
    }

    /**
     * Linear scan over users that returns the first steamid match, or null when none matches.
     */
    public Player getUserBySteamID(String steamid) {
        for (Player user : users) {
            if (user.steamid.equals(steamid)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Reuses one shared Intent object, so each call overwrites the previous "event_trigger" and
     * "event" extras before sending.
     */
    private void broadcastEvent(int event) {
        Intent intent = Fentavan.broadcastIntent;
        intent.putExtra("event_trigger", TAG);
        intent.putExtra("event", event);
        context.sendBroadcast(intent);
    }

    /**
     * Builds a comma-separated id list for the summaries URL. For example, ids a and b become
     * "a,b," and the trailing comma is then trimmed to "a,b". An empty list gives "".
     */
    public String getSteamIDs() {
        StringBuilder steamids = new StringBuilder();
        for (Player user : users) {
            steamids.append(user.steamid);
            steamids.append(",");
        }
        if (steamids.length() > 1) {
            steamids.setLength(steamids.length() - 1);
        }
        return steamids.toString();
    }

    public void loadSummaries() {
        loadSummaries(FLAG_NORMAL_CHECK);
    }

    /**
     * Reads the cached file on a background thread and applies it in onPostExecute, which
     * AsyncTask runs on the main thread. A missing file, or a read or JSON error, gives a null
     * result.
     */
    public void loadSummaries(final int flags) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject result = null;
                File file = context.getFileStreamPath("summaries.json");
                if (file.exists()) {
                    try {

                        InputStream is = new FileInputStream(file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        StringBuilder sb = new StringBuilder();

                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }

                        is.close();
                        result = new JSONObject(sb.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // Any exception in this block, including a null result or a missing key, is logged
                // and skips saveUsers and the listeners.
                super.onPostExecute(result);

                try {
                    // Expects the shape {"response": {"players": [...]}}.
                    JSONArray players = result.getJSONObject("response").getJSONArray("players");

                    for (int i = 0; i < players.length(); i++) {
                        JSONObject player = players.getJSONObject(i);
                        Player user = getUserBySteamID(player.getString("steamid"));
                        // Cached summaries may still list players that are no longer followed
                        if (user == null) {
                            continue;
                        }
                        // Each field is written onto the Player object already held in users, so
                        // selectedUser and getUsers see the new values without copying.
                        user.setAvatarURL(player.getString("avatarmedium"));
                        user.personastate = player.getInt("personastate");
                        // An absent "gameid" clears the current game, so players who stopped
                        // playing are reset.
                        if (player.has("gameid")) {
                            user.setCurrentGameID(player.getString("gameid"));
                        } else {
                            user.setCurrentGameID(null);
                        }
                        user.personaname = player.getString("personaname");
                    }

                    saveUsers();
                    for (OnSummaryListener listener : mSummaryListeners) {
                        listener.onSummaryLoaded(flags);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    public void fetchSummaries() {
        fetchSummaries(FLAG_NORMAL_CHECK);
    }

    /**
     * Listeners get onSummaryFetch before the download starts. Once it ends, loadSummaries runs
     * whatever the saved result was, so if the download failed, any earlier cached file is applied
     * again.
     */
    public void fetchSummaries(final int flags) {
        for (OnSummaryListener listener : mSummaryListeners) {
            listener.onSummaryFetch(flags);
        }
        AsyncHttpToFile fetch = new AsyncHttpToFile(
                URLs.getSummaries(getSteamIDs()), context, "summaries.json") {
            @Override
            protected void onPostExecute(Boolean saved) {
                loadSummaries(flags);
            }
        };
        fetch.execute();
    }

    /**
     * Runs first in the constructor so that every later step can add to or iterate these lists.
     */
    private void initListeners() {
        mSubscribeListeners = new ArrayList<UserManager.OnSubscribeListener>();
        mSummaryListeners = new ArrayList<UserManager.OnSummaryListener>();
        mUserListeners = new ArrayList<UserManager.OnUserListener>();
        mAccountListeners = new ArrayList<>();
    }

    public void addSubscribeListener(OnSubscribeListener listener) {
        mSubscribeListeners.add(listener);
    }

    public boolean removeSubscribeListener(OnSubscribeListener listener) {
        return mSubscribeListeners.remove(listener);
    }

    public interface OnSubscribeListener {
        void onSubscribeSuccess();

        void onSubscribeFailure();
    }

    public void addSummaryListener(OnSummaryListener listener) {
        mSummaryListeners.add(listener);
    }

    public boolean removeSummaryListener(OnSummaryListener listener) {
        return mSummaryListeners.remove(listener);
    }

    public interface OnSummaryListener {
        void onSummaryLoaded(int flags);

        void onSummaryFetch(int flags);
    }

    public void addUserListener(OnUserListener listener) {
        mUserListeners.add(listener);
    }

    public boolean removeUserListener(OnUserListener listener) {
        return mUserListeners.remove(listener);
    }


    /* Preferences */
    private GoogleAccountsDialog gDialog;
    /**
     * Preference keys exposed as constants.
     */
    public final static String KEY_GOOGLE_ACCOUNT_LOGIN = "google_account_login";
    public final static String KEY_GOOGLE_ACCOUNT_LINK = "google_account_link";
    private Preference login_pref;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context ctx = preference.getContext();
        String key = preference.getKey();

        return false;
    }

    public void initPreference(Preference preference) {
        preference.getKey();
    }

    /**
     * Set true by onFollowingCB once a followed list has been merged; nothing in this class sets
     * it back to false.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void addAccountListener(OnAccountListener listener) {
        mAccountListeners.add(listener);
    }

    public void removeAccountListener(OnAccountListener listener) {
        mAccountListeners.remove(listener);
    }
}
