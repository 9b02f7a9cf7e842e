/*
 * Runs the app as a script rather than a check: start it, drive the sign-in if asked, then picture
 * and list what is on screen.
 */
package co.fentavan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its host (not a test: it asserts nothing). Starts the manifest's Application
 * and launcher activity, saves a picture of the screen to target/screen.png and prints the
 * screen's texts. With -Dsignin.code=CODE it first signs in with that code on the login screen.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppDriver {

    @Test
    public void start() throws Exception {
        Activity activity = startApp();
        String code = System.getProperty("signin.code");
        // Acts only when a code was given and the started screen has the code box; otherwise the
        // first screen is pictured as it started.
        if (code != null && activity.findViewById(R.id.steam_bot_code) != null) {
            activity.findViewById(R.id.signin_steam_bot).performClick();
            EditText codeBox = (EditText) activity.findViewById(R.id.steam_bot_code);
            codeBox.setText(code);
            codeBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
            final Activity login = activity;
            // Waits up to ten seconds for the sign-in screen to finish, ignoring a timeout, then
            // follows whatever activity it started.
            idleUntil(login::isFinishing);
            activity = follow(activity);
            // A condition that never holds always runs the full ten seconds, which lets the new
            // screen's background loads land before the picture is taken.
            idleUntil(() -> false);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (picture: " + png.getAbsolutePath() + ")");
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
