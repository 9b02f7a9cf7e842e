/*
 * Callback that receives a user and that user's backpack once loading finishes.
 */
package co.fentavan.backpack;

import co.fentavan.User;

public interface BackpackLoadedListener
{
  public void onBackpackLoaded(final User steamUser, final Backpack backpack);
}
