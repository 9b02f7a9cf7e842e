/*
 * Lets the user type a Steam profile ID and then either follow it directly or search for players.
 * A TextWatcher enables the Add button only for a single word with no trailing space, and shows a
 * warning when the text is exactly "http" or "steam". Add passes the text to Fentavan.userManager,
 * while Search opens a PlayerSearchDialog; both then clear the box and hide this dialog. Views are
 * looked up in onCreate, so the helpers that touch them work only after the dialog has been shown
 * once.
 */
package co.fentavan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.fentavan.Fentavan;
import co.fentavan.R;

public class AddUserDialog extends Dialog implements TextWatcher
{
  private static final String TAG = "AddUserDialog";

  private Dialog dialog;

  private TextView helperText;
  
  private TextView helperText2;

  EditText searchTextEdit;

  Button addButton;

  Button searchButton;

  private View view;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    setContentView (R.layout.fragment_add_user);

    setTitle("Add User");

    helperText = (TextView) findViewById (R.id.helper_text);
    helperText.setText (Html.fromHtml("(e.g. steamcommunity.com/id/<b><u>ID</u></b>)"));
    
    helperText2 = (TextView) findViewById (R.id.helper_text2);
    helperText2.setText (Html.fromHtml("(e.g. steamcommunity.com/profiles/<b><u>ID</u></b>)"));

    searchTextEdit = (EditText) findViewById(R.id.search_box);
    searchTextEdit.addTextChangedListener(this);

    addButton = (Button) findViewById(R.id.add_button);
    addButton.setOnClickListener (addBtnClick);

    searchButton = (Button) findViewById (R.id.search_button);
    searchButton.setOnClickListener (searchBtnClick);
  }

  public AddUserDialog(Context context)
  {
    super(context);
  }

  private View.OnClickListener addBtnClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      String username = getSearchText();
      Fentavan.userManager.followUser(username);
      // Clearing fires onTextChanged, which re-enables Add because empty text counts as one word.
      clearSearchText();
      hide();
    }
  };
  
  private View.OnClickListener searchBtnClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      String search = getSearchText();
      PlayerSearchDialog playerSearchDialog = new PlayerSearchDialog(getContext(), search);
      playerSearchDialog.show();
      clearSearchText();
      hide();
    }
  };

  public String getSearchText()
  {
    return searchTextEdit.getText().toString();
  }

  @Override
  public void afterTextChanged(Editable s)
  {

  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    String text = s.toString();

    preventURLTyping (text);
    checkIfAddShouldShow(text);
  }

  public void clearSearchText()
  {
    searchTextEdit.setText ("");
  }

  /**
   * split(" ") drops trailing empty strings, so "abc " yields one segment and needs the endsWith
   * test. "a b" yields two segments and " abc" yields ["", "abc"], and both disable Add. Empty
   * text yields [""] and enables it.
   */
  public void checkIfAddShouldShow(String text)
  {
    String[] segments = text.split (" ");

    if (segments.length != 1)
    {
      addButton.setEnabled (false);
    }
    else if (text.endsWith (" "))
    {
      addButton.setEnabled (false);
    }
    else
    {
      addButton.setEnabled (true);
    }
  }

  /**
   * Compares the whole lowercased text, so the toast fires when the text becomes exactly "http" or
   * "steam", but not for "https".
   */
  public void preventURLTyping(String text)
  {
    if (text.toLowerCase().equals("http")) toast ("Don't need to type the URL");
    if (text.toLowerCase().equals("steam")) toast ("Don't need to type the URL");
  }

  public void toast(String msg)
  {
    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
  }

}
