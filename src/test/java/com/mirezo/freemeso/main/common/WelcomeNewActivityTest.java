/*
 * Covers the launcher screen under Robolectric: privacy consent on first run, the language switch,
 * the panorama and logo, and the ways of opening the login dialog. Also covered are restoring a
 * saved session and logging in by password. Each test launches the screen through a helper that
 * writes the consent flag first, because the screen reads it when created. Tests that open the
 * login dialog advance the main looper 200 milliseconds, because the dialog appears after a delay
 * following the start action. Session state lives in preferences and in the shared static
 * constants, which the tests read back.
 */
package com.mirezo.freemeso.main.common;

import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.MainActivity;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.main.WebViewActivity;
import com.mirezo.freemeso.romote.LocalServer;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.view.LabeledEditText;
import com.mirezo.freemeso.view.dialog.LoginDialog;
import com.mirezo.freemeso.view.dialog.PrivacyDialog;
import com.mob.MobSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.mirezo.freemeso.Screens.dialog;
import static com.mirezo.freemeso.Screens.started;
import static com.mirezo.freemeso.Screens.type;
import static com.mirezo.freemeso.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: consent, language, panorama, the three ways to start, session restore, login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeNewActivityTest {

    /**
     * Shared preference store; holds the consent flag, language, token, uid and saved phone
     * between launches.
     */
    private final SPLightweightDBUtil sp = SPLightweightDBUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Resets the static language before every test, since the language test changes it.
        ConstantValues.CURRENT_LANGUAGE = "zh-rCN";
    }

    private WelcomeNewActivity launch(boolean consented) {
        // Written before building the activity, since the screen reads this flag while being
        // created; 1 skips the consent dialog, 0 shows it.
        sp.saveIntData("privacy", consented ? 1 : 0);
        return Robolectric.buildActivity(WelcomeNewActivity.class).setup().get();
    }

    @Test
    public void firstRunConsentLinkAcceptAndDecline() {
        WelcomeNewActivity a = launch(false);
        PrivacyDialog privacy = dialog(PrivacyDialog.class);
        TextView msg = privacy.findViewById(R.id.tv_msg);
        ((Spanned) msg.getText()).getSpans(0, msg.length(), ClickableSpan.class)[0].onClick(msg);
        assertEquals(WebViewActivity.class.getName(), started(a));
        // Before consent the panorama view is not created.
        assertNull(a.vrPanoramaView);

        privacy.findViewById(R.id.tv_sure).performClick();
        assertEquals(1, sp.getIntData("privacy", 0));
        // Accepting stores the flag, sets up the MobSDK context with the application, and only
        // then creates the panorama.
        assertSame(ApplicationEx.instance, MobSDK.getContext());
        assertNotNull(a.vrPanoramaView);

        WelcomeNewActivity declined = launch(false);
        dialog(PrivacyDialog.class).findViewById(R.id.tv_cancel).performClick();
        assertTrue(declined.isFinishing());
        // Declining finishes the screen and leaves the flag at 0, so the dialog shows again on the
        // next launch.
        assertEquals(0, sp.getIntData("privacy", 0));
    }

    @Test
    public void panoramaShowsTheAssetBehindTheLogo() {
        WelcomeNewActivity a = launch(true);
        // The panorama is the second child of the content frame, and its first child is an image
        // view with a drawable set.
        assertSame(a.vrPanoramaView, ((android.view.ViewGroup) a.findViewById(R.id.fl_content)).getChildAt(1));
        assertNotNull(((ImageView) a.vrPanoramaView.getChildAt(0)).getDrawable());
        assertEquals(R.drawable.freemeso1, shadowOf(((ImageView) a.findViewById(R.id.welcome_logo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void languageSwitchReachesTheLoginDialog() {
        sp.saveStringData("language", "zh-rCN");
        WelcomeNewActivity a = launch(true);
        TextView start = a.findViewById(R.id.tv_start);
        // Starting from Chinese, one tap switches to English: the start text changes, "en" is
        // saved, and the English label turns blue.
        a.findViewById(R.id.ll_lanaguage).performClick();
        assertEquals("Start", start.getText().toString());
        assertEquals("en", sp.getStringData("language", null));
        assertEquals(a.getResources().getColor(R.color.blue), ((TextView) a.findViewById(R.id.tv_en)).getCurrentTextColor());

        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LabeledEditText phone = dialog(LoginDialog.class).findViewById(R.id.le_user_name);
        assertEquals("Phone number", phone.getTextView().getHint().toString());
        TextView privacy = dialog(LoginDialog.class).findViewById(R.id.tv_privacy);
        // The agreement text and the privacy link are separate views; the one after the link's
        // parent's first child is joined with it to check the full sentence.
        TextView agree = (TextView) ((ViewGroup) privacy.getParent()).getChildAt(1);
        assertEquals("I have read and accept the privacy policy", agree.getText() + "" + privacy.getText());

        // A second tap switches back and saves the Chinese language code.
        a.findViewById(R.id.ll_lanaguage).performClick();
        assertEquals("马上开始", start.getText().toString());
        assertEquals("zh-rCN", sp.getStringData("language", null));
    }

    /** The start text, each arrow and an upward swipe all open the login dialog when no one is logged in. */
    @Test
    public void startByTextArrowsOrSwipe() {
        // Ways 0 to 2 tap the text and the two arrows; way 3 swipes up on the start area.
        for (int way = 0; way < 4; way++) {
            WelcomeNewActivity a = launch(true);
            if (way == 0) a.findViewById(R.id.tv_start).performClick();
            if (way == 1) a.findViewById(R.id.iv_start).performClick();
            if (way == 2) a.findViewById(R.id.iv_start1).performClick();
            if (way == 3) {
                View area = a.findViewById(R.id.ll_start);
                long t = SystemClock.uptimeMillis();
                // Down at (300,150), then moves to (305,40) and (305,30): about 110 to 120 up with
                // only 5 sideways, which counts as an upward swipe.
                area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 150, 0));
                area.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 305, 40, 0));
                area.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 305, 30, 0));
            }
            // The start text hides at once; the login dialog only appears after the delayed idle
            // below.
            assertEquals(View.GONE, a.findViewById(R.id.tv_start).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Shown dialogs pile up across loop rounds, so only showing login dialogs are counted,
            // and each round's dialog is dismissed.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoginDialog && d.isShowing()).count());
            dialog(LoginDialog.class).dismiss();
        }
    }

    @Test
    public void sideSwipeDoesNotStart() {
        WelcomeNewActivity a = launch(true);
        View area = a.findViewById(R.id.ll_start);
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 150, 0));
        // The same 110 upward move but with 20 sideways instead of 5 is not taken as a start, so
        // the text stays visible.
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 320, 40, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_start).getVisibility());
    }

    @Test
    public void savedSessionGoesStraightToMain() {
        sp.saveStringData("token", "t1");
        sp.saveStringData("uid", "u1");
        WelcomeNewActivity a = launch(true);
        a.findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
        // A saved token and uid together skip the login dialog, start the main screen and restore
        // the static token.
        assertEquals("t1", ConstantValues.CURRENT_TOKEN);
    }

    @Test
    public void tokenWithoutUidAsksToLogIn() {
        sp.saveStringData("token", "t1");
        WelcomeNewActivity a = launch(true);
        a.findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(dialog(LoginDialog.class).isShowing());
        // A token without a uid is not a session: the login dialog shows and nothing starts.
        assertNull(started(a));
    }

    @Test
    public void passwordLoginOpensMainAndIsRestoredNextTime() throws Exception {
        WelcomeNewActivity a = launch(true);
        a.findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LoginDialog login = dialog(LoginDialog.class);
        // Toggles the dialog's login mode before the phone and password are typed.
        login.findViewById(R.id.tv_login_change).performClick();
        type(login.findViewById(R.id.le_user_name), "13800000000");
        type(login.findViewById(R.id.le_password), "123456");
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.tv_login).performClick();
        until(a::isFinishing);
        assertEquals(MainActivity.class.getName(), started(a));
        assertEquals("13800000000", sp.getStringData("phone", null));
        // A successful login saves the phone and role code, along with whatever session the next
        // launch restores.
        assertEquals("1", sp.getStringData("roleCole", null));

        WelcomeNewActivity next = launch(true);
        next.findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The second launch finds the saved session and starts the main screen with no dialog.
        assertEquals(MainActivity.class.getName(), started(next));
    }

    /** Closing the login dialog brings the start button back. */
    @Test
    public void closingLoginDialogShowsStartAgain() {
        WelcomeNewActivity a = launch(true);
        a.findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The close icon dismisses the dialog and restores the start text and logo hidden by the
        // start action.
        dialog(LoginDialog.class).findViewById(R.id.iv_cloce).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_start).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.welcome_logo).getVisibility());
    }
}
