/*
 * Checks where startApp lands: with no stored account, on the sign-in screen with both buttons;
 * with one stored, on the home screen with its tabs in order.
 */
package co.fentavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import co.fentavan.activities.HomeActivity;
import co.fentavan.activities.LoginActivity;

import org.junit.Test;

public class AppStartTest extends AppDriver {

    @Test
    public void startsOnTheLoginScreenWithBothSignInButtons() throws Exception {
        Activity activity = startApp();

        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.findViewById(R.id.signin_steam).isShown());
        assertTrue(activity.findViewById(R.id.signin_steam_bot).isShown());
        // The code entry area starts GONE while both buttons show.
        assertEquals(View.GONE, activity.findViewById(R.id.steam_bot_login_view).getVisibility());
    }

    @Test
    public void storedAccountGoesStraightToTheHomeTabs() throws Exception {
        storeAccount(SignInTest.ACCOUNT, SignInTest.TOKEN);

        Activity activity = startApp();

        assertTrue(activity instanceof HomeActivity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        String[] titles = {"Options", "Users", "Backpack", "Cosmetics", "Weapons", "Tools"};
        // The count is checked first, so a missing or extra tab fails before the per-title loop
        // runs.
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
    }
}
