/*
 * Lists a Steam profile's friends in a dialog. A Friends object loads them and calls back here
 * through PlayersCallback, and the adapter displays that same object. When loading ends, the list
 * is sorted and redrawn and the progress bar is hidden. Tapping a row closes this dialog and opens
 * player options for that friend.
 */
package co.fentavan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import co.fentavan.Fentavan;
import co.fentavan.Friends;
import co.fentavan.Player;
import co.fentavan.PlayersCallback;
import co.fentavan.R;
import co.fentavan.adapters.PlayerListAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendsDialog extends Dialog implements PlayersCallback, AdapterView.OnItemClickListener
{
  Friends friends;

  private ListView listview;

  PlayerListAdapter friendListAdapter;

  private ProgressBar loadingBar;
  
  
  public FriendsDialog(Context context, String steamProfileID)
  {
    super(context);

    setContentView (R.layout.user_select);

    listview = (ListView) findViewById(R.id.user_list);
    listview.setDividerHeight (0);
    loadingBar = (ProgressBar) findViewById (R.id.loading);

    friends = new Friends(steamProfileID, this);
    friendListAdapter = new PlayerListAdapter(context, 0, friends);
    listview.setAdapter(friendListAdapter);
    listview.setOnItemClickListener(this);

    // The bar shows only when a fetch is already in progress at construction.
    if (friends.isFetching()) loadingBar.setVisibility(ProgressBar.VISIBLE);
    
    setTitle ("Friends");

  }

  @Override
  public void onLoaded(List<Player> friends)
  {
    // Collections.sort is stable, so sorting by name first and then by playing status keeps name
    // order within each group: Bo (idle), al (playing), Cy (playing) ends as al, Cy, Bo.
    Collections.sort(friends, sortProfileName);
    Collections.sort(friends, sortPlayingFirst);
    loadingBar.setVisibility(ProgressBar.GONE);
    listview.invalidateViews();
  }

  private Comparator<Player> sortProfileName = new Comparator<Player> ()
  {
    @Override
    public int compare(Player lhs, Player rhs)
    {
      String player1 = lhs.getProfileName();
      String player2 = rhs.getProfileName();
      // Names compare case-insensitively first; the case-sensitive tie-break gives "ABC" a fixed
      // place before "abc".
      int res = String.CASE_INSENSITIVE_ORDER.compare(player1, player2);
      
      if (res == 0) res = player1.compareTo(player2);
      
      return res;
    }
  };

  private Comparator<Player> sortPlayingFirst = new Comparator<Player> ()
  {
    @Override
    public int compare(Player lhs, Player rhs)
    {
      Boolean player1 = lhs.isPlaying(Fentavan.GAME_ID_TF2);
      Boolean player2 = rhs.isPlaying(Fentavan.GAME_ID_TF2);
      
      // The arguments are reversed so players in TF2 (true) sort before those who are not.
      return player2.compareTo (player1);
    }
  };
  
  @Override
  public void onLoadFailure()
  {
    loadingBar.setVisibility(ProgressBar.GONE);
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    dismiss();
    PlayerOptionDialog playerOptionDialog = new PlayerOptionDialog(getContext(), friends.get(position));
    playerOptionDialog.show();
  }

}
