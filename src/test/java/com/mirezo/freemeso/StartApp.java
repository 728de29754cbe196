/*
 * Walks the app from the welcome screen to the main screen under Robolectric with native graphics,
 * saving a PNG after each step. Every step clicks real views, then advances or idles the main
 * looper so that posted work runs before the next lookup or shot. The login step waits for the
 * welcome activity to finish, then starts MainActivity from the intent it launched, so the main
 * screen receives the same extras the app passed.
 */
package com.mirezo.freemeso;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mirezo.freemeso.main.common.WelcomeNewActivity;
import com.mirezo.freemeso.romote.LocalServer;
import com.mirezo.freemeso.view.dialog.LoginDialog;
import com.mirezo.freemeso.view.dialog.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static com.mirezo.freemeso.Screens.dialog;
import static com.mirezo.freemeso.Screens.type;
import static com.mirezo.freemeso.Screens.until;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app from its launcher under Robolectric against the local survey
 * server (started in-process), accepts the privacy terms, starts, logs in with the account that
 * the server holds, and writes a PNG of each screen it reaches to target/screens/. Not part of the
 * test suite: run it with mvn -B -ntp test -Dtest=StartApp (native graphics: Linux x86_64, macOS).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class StartApp {

    /**
     * Relative path, resolved against the working directory of the test run.
     */
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        LocalServer.start();
        WelcomeNewActivity welcome = Robolectric.buildActivity(WelcomeNewActivity.class).setup().get();
        shot(welcome, "1-welcome-privacy");
        dialog(PrivacyDialog.class).findViewById(R.id.tv_sure).performClick();
        // Idles the looper over 1.6 s of simulated time so that work the accept click posted with
        // a delay up to then has run before the next shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        shot(welcome, "2-welcome");

        welcome.findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LoginDialog login = dialog(LoginDialog.class);
        // tv_login_change is clicked before the fields are filled, so the inputs typed into are
        // the ones shown after that switch.
        login.findViewById(R.id.tv_login_change).performClick();
        type(login.findViewById(R.id.le_user_name), "13800000000");
        type(login.findViewById(R.id.le_password), "123456");
        // The checkbox click comes before tv_login, so the login attempt sees it checked.
        login.findViewById(R.id.checkbox).performClick();
        shot(welcome, "3-login");
        login.findViewById(R.id.tv_login).performClick();
        // The login round trip goes through the server, so the test idles until the welcome
        // activity finishes instead of for a fixed time.
        until(welcome::isFinishing);

        // getNextStartedActivity is the intent the welcome screen launched, so MainActivity starts
        // with the same extras the app passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shot(main, "4-main");
    }

    /** Draws the activity's window and the dialogs shown over it into target/screens/name.png. */
    private static void shot(Activity activity, String name) throws Exception {
        // Pending layout and posted work run first, so the decor view has its final size before
        // the bitmap is sized from it.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View window = d.getWindow().getDecorView();
            // Skips dismissed dialogs and those never laid out, whose zero width would create
            // nothing to draw.
            if (!d.isShowing() || window.getWidth() == 0) continue;
            // Each showing dialog first dims everything drawn so far with a half-transparent black
            // layer.
            canvas.drawColor(0x80000000);
            canvas.save();
            // Centres the dialog: on a 720x1440 bitmap a 600x400 window is shifted by (60, 520).
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        // Creates target/screens and any missing parents; it does nothing when the folder already
        // exists.
        SCREENS.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + " -> " + new File(SCREENS, name + ".png"));
    }
}
