/*
 * Lists followed users from Fentavan.userManager. Users can be added through AddUserDialog,
 * selected to load and fetch their backpack before switching to the Backpack tab, or removed,
 * opened as a profile, or shown with friends from a context menu. Between onResume and onPause the
 * fragment registers as subscribe, user and summary listener. It answers those callbacks by
 * redrawing the list and toggling the loading spinner and the empty-list text.
 */
package co.fentavan.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import co.fentavan.Fentavan;
import co.fentavan.Player;
import co.fentavan.R;
import co.fentavan.adapters.UserListAdapter;
import co.fentavan.dialogs.AddUserDialog;
import co.fentavan.dialogs.FriendsDialog;
import co.fentavan.managers.UserManager;

import com.actionbarsherlock.view.Menu;
import com.github.koraktor.steamcondenser.exceptions.SteamCondenserException;
import com.github.koraktor.steamcondenser.steam.servers.SourceServer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class UserFragment extends FentavanBaseFragment
	implements UserManager.OnSubscribeListener, UserManager.OnSummaryListener, UserManager.OnUserListener
{
	/* ------------------------------------------------------------------------
	Constants
	------------------------------------------------------------------------ */
	private static final String TAG = "UserFragment";

	/**
	 * Created in onCreateView. It is opened by the empty-list text and by the add-user menu item,
	 * and dismissed in onDestroy.
	 */
	Dialog addUserDialog;
	ListView listview;

	UserListAdapter mListAdapter;
	ProgressBar loadingView;
	View noUserTextView;
	SharedPreferences prefs;

	/* ------------------------------------------------------------------------
	Creation 
	------------------------------------------------------------------------ */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built once per fragment instance from getUsers(). onCreateView, which can
		// run again for the same instance, reuses it.
		mListAdapter = new UserListAdapter(getActivity(), R.layout.list_row, Fentavan.userManager.getUsers());

		// This is the same "settings" file that OptionsFragment configures for its preference
		// screen.
		prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

		// Without this, onCreateOptionsMenu is not called and the add-user item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Logs an analytics event each time the host marks this fragment visible to the user.
		if (isVisibleToUser) {
			sendEvent("ui_visible", "fragment_visible", "user", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_select, container, false);

		//popup dialogs
		addUserDialog = new AddUserDialog(getActivity());

		// find views
		loadingView = (ProgressBar) view.findViewById(R.id.loading);
		noUserTextView = view.findViewById(R.id.no_user_text);

		// handle clicking the no user text
        noUserTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUserDialog.show();
            }
        });

		// This only shows the text. Afterwards autoNoUserTextView and the callbacks switch it in
		// either direction.
		if (Fentavan.userManager.getUserCount() == 0) {
			showNoUserTextView();
		}

		listview = (ListView) view.findViewById(R.id.user_list);
		listview.setDividerHeight(0);
		listview.setAdapter(mListAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id) {

                // set current user
				Fentavan.tabManager.loadDefaultTabs();
				// Order matters here. The default tabs are loaded and the user is selected first,
				// then both backpack calls run, because they act on the selected user. The switch
				// to the Backpack tab comes last.
				Fentavan.userManager.selectUser(position);
                Fentavan.itemManager.loadSelectedUserBackpack();
				Fentavan.itemManager.fetchSelectedUserBackpack();

                // analytics
                sendEvent("ui_action", "button_press", "select_user_button", position);

                // update list so they see color change
                mListAdapter.notifyDataSetChanged();

                // Switch to backpack
                Fentavan.tabManager.setTab("Backpack");
            }
        });

        // Long-pressing a row now calls onCreateContextMenu and onContextItemSelected below.
        registerForContextMenu(listview);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.users, menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.add_user_button) {
			addUserDialog.show();
			sendEvent("ui_action", "button_press", "add_user_button", 0);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		android.view.MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.user_context, menu);
		menu.setHeaderTitle("Options");
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// info.position is used directly as an index into getUsers(), so the rows must be in the
		// same order as that list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    Player user = Fentavan.userManager.getUsers().get(info.position);

		if (item.getItemId() == R.id.delete_user_button) {
			Player player = Fentavan.userManager.getUsers().get(info.position);
			// The user is removed by steamid through the manager, then invalidateViews redraws the
			// visible rows.
			Fentavan.userManager.unfollowUser(player.steamid);
			listview.invalidateViews();
		} else if (item.getItemId() == R.id.profile_button) {
			// Open steam profile
		  	String url = "http://steamcommunity.com/profiles/" + user.steamid;
		  	// The URL is the community profiles path with the user's steamid appended, opened by
		  	// whatever app handles ACTION_VIEW.
		  	Intent i = new Intent(Intent.ACTION_VIEW);
		  	i.setData(Uri.parse(url));
		  	startActivity(i);
		} else if (item.getItemId() == R.id.friends_button) {
			// Show friends dialog
			showFriends(user.steamid);
		} else {
			// Items that are not from this menu go to the superclass, and its result is returned
			// unchanged. Items handled here return true.
			return super.onContextItemSelected(item);
		}

		return true;
	}

	/* ------------------------------------------------------------------------
	Pseudo Events
	------------------------------------------------------------------------ */

	public void test()
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
               
            	try {
            		InetAddress serverIp = InetAddress.getByName("203.0.113.10");
            		SourceServer server = new SourceServer(serverIp, 27015);
            		server.initialize();
            		Log.d(TAG, server.getPlayers().toString());
        		} catch (UnknownHostException e) {
        			e.printStackTrace();
        		} catch (SteamCondenserException e) {
        			e.printStackTrace();
        		} catch (TimeoutException e) {
    				e.printStackTrace();
    			}


                return null;
            }
        };

		task.execute();
	}

	private void showFriends(String steamid) {
		FriendsDialog friendDialog = new FriendsDialog(getActivity(), steamid);
		friendDialog.show();
	}

	/* ------------------------------------------------------------------------
	View Changes
	------------------------------------------------------------------------ */

	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}
	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	public void showNoUserTextView() {
		noUserTextView.setVisibility(View.VISIBLE);
	}
	public void hideNoUserTextView() {
		noUserTextView.setVisibility(View.GONE);
	}

	/**
	 * Shows the empty-list text when getUserCount() is 0 and hides it otherwise, so callers need
	 * not know its current state.
	 */
	public void autoNoUserTextView() {
		if (Fentavan.userManager.getUserCount() == 0) {
			showNoUserTextView();
		} else {
			hideNoUserTextView();
		}
	}

	/* ------------------------------------------------------------------------
	Callbacks
	------------------------------------------------------------------------ */
	@Override
	public void onResume() {
		super.onResume();

		// Listeners are added here and removed in onPause. Callbacks that touch listview and
		// loadingView therefore arrive only while the fragment is resumed.
		Fentavan.userManager.addSubscribeListener(this);
		Fentavan.userManager.addUserListener(this);
        Fentavan.userManager.addSummaryListener(this);

        UserManager userManager = UserManager.getInstance();
      	// Users are retrieved again on every resume, but only when hasAccount() is true.
      	if (userManager.hasAccount()) {
            userManager.retrieveUsers();
        }
	}

	@Override
	public void onPause() {
		super.onPause();

		Fentavan.userManager.removeSubscribeListener(this);
		Fentavan.userManager.removeUserListener(this);
        Fentavan.userManager.removeSummaryListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment destroyed before onCreateView ever ran. Dismissing
		// keeps the dialog window from staying attached to a finished activity.
		if (addUserDialog != null) {
			addUserDialog.dismiss();
		}
	}

	@Override
	public void onFetchUsers() {
	}

	@Override
	public void onSummaryFetch(int total) {
		// user details loading
	}

	@Override
	public void onSummaryLoaded(int total) {
		// Summaries change only the row contents, so a redraw is enough and the spinner and empty
		// text are left alone.
		listview.invalidateViews();
	}

	@Override
	public void onUsersLoaded(List<Player> usersData) {
		autoNoUserTextView();
		listview.invalidateViews();
		hideLoadingView();
	}

	@Override
	public void onUserAdded(Player user) {
		// The spinner shown here is hidden again by onUsersLoaded, onSubscribeSuccess or
		// onSubscribeFailure.
		showLoadingView();
		hideNoUserTextView();
	}

	@Override
	public void onRemoveUser(Player user) {
		// This only shows the empty text. Hiding it is left to onUserAdded and autoNoUserTextView.
		if (Fentavan.userManager.getUsers().size() == 0) {
			showNoUserTextView();
		}

		listview.invalidateViews();
	}

	@Override
	public void onSubscribeSuccess() {
		listview.invalidateViews();
		autoNoUserTextView();
		hideLoadingView();

		// Fetch summaries silently
		Fentavan.userManager.fetchSummaries();
	}

	@Override
	public void onSubscribeFailure() {
		autoNoUserTextView();
		hideLoadingView();
	}

	/* ------------------------------------------------------------------------ */
}
