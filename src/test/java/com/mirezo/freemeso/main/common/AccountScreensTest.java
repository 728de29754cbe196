/*
 * Drives the settings, about, user centre and account screens under Robolectric against the local
 * server, checking which activity each row or button starts. The user centre test logs in through
 * the server first and stores the token both in the shared constants and in preferences, because
 * the screen reads its session from there. Other tests check the account dialog from the main tab,
 * the standalone update, tip and privacy dialogs, and the old splash-then-guide start path. Most
 * waits use the until helper because loading and downloads finish asynchronously.
 */
package com.mirezo.freemeso.main.common;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.MainActivity;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser1;
import com.mirezo.freemeso.romote.LocalServer;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.view.dialog.FileListDialog;
import com.mirezo.freemeso.view.dialog.TipDialog;
import com.mirezo.freemeso.view.dialog.UpdateDialog;
import com.mirezo.freemeso.view.dialog.UserDialog;
import com.mirezo.freemeso.view.dialog.UserPrivacyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static com.mirezo.freemeso.Screens.dialog;
import static com.mirezo.freemeso.Screens.started;
import static com.mirezo.freemeso.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the user centre and its files, the account dialogs, and the old start path. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Shared preference store; tests write token and phone here to set up or check a session.
     */
    private final SPLightweightDBUtil sp = SPLightweightDBUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one has the local server answering the app's requests.
        LocalServer.start();
    }

    @Test
    public void settingsRowsAndQuit() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_user_info).performClick();
        // Each row click starts one activity, read back by class name before the next click.
        assertEquals(UserActivity.class.getName(), started(setting));
        setting.findViewById(R.id.ll_change_password).performClick();
        assertEquals(UserPasswordResetActivity.class.getName(), started(setting));
        setting.findViewById(R.id.ll_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(setting));
        // Quitting finishes the settings screen rather than starting anything.
        setting.findViewById(R.id.tv_quit).performClick();
        assertTrue(setting.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only the ending is checked, so any prefix before the version number is allowed.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().endsWith("4.2.9"));
    }

    @Test
    public void userCentreInfoFilesPasswordAndLogout() throws Throwable {
        Object session = LocalServer.call(new GatewayModelParser1<>(Object.class),
                cb -> FreemesoServiceUtil.NewLogin(ApplicationEx.instance, "13800000000", "123456", cb));
        // The login result is round-tripped through JSON to pull out its token field, which is
        // then put both in the static constant and in preferences.
        ConstantValues.CURRENT_TOKEN = JSON.parseObject(JSON.toJSONString(session)).getString("token");
        sp.saveStringData("token", ConstantValues.CURRENT_TOKEN);
        sp.saveStringData("phone", "13800000000");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        TextView name = user.findViewById(R.id.tv_username);
        // The name is filled after an asynchronous request, so the test waits for any text before
        // comparing it.
        until(() -> name.length() > 0);
        assertEquals("测试用户(13800000000)", name.getText().toString());
        assertEquals("勘测设计院(测量员)", ((TextView) user.findViewById(R.id.tv_role)).getText().toString());

        user.findViewById(R.id.ll_user_prd).performClick();
        until(() -> shadowOf(user).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(user).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // The guide must open as a PDF whose file name matches and which is not empty, showing it
        // was fetched before being opened.
        assertTrue(new File(pdf.getData().getPath()).getName().equals("user-guide.pdf") && new File(pdf.getData().getPath()).length() > 0);

        user.findViewById(R.id.ll_zhun).performClick();
        until(() -> com.mirezo.freemeso.Screens.showing(FileListDialog.class));
        ListView list = dialog(FileListDialog.class).findViewById(R.id.list);
        // The file list dialog shows two documents; the first is used below.
        assertEquals(2, list.getAdapter().getCount());
        // An empty file left by a failed download is fetched again.
        File spec = new File(Environment.getExternalStorageDirectory(), "freeMeso/file/field-survey-spec.pdf");
        spec.getParentFile().mkdirs();
        // Creates or truncates the file to zero length before the click.
        new java.io.FileOutputStream(spec).close();
        list.performItemClick(null, 0, 0);
        until(() -> shadowOf(user).peekNextStartedActivity() != null);
        assertTrue(shadowOf(user).getNextStartedActivity().getData().getPath().endsWith("field-survey-spec.pdf"));
        // The file now has content, so the zero-length copy was replaced before the viewer was
        // started.
        assertTrue(spec.length() > 0);

        user.findViewById(R.id.ll_password).performClick();
        Intent reset = shadowOf(user).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        // The password row hands the stored phone to the reset screen as an extra.
        assertEquals("13800000000", reset.getStringExtra("phone"));

        user.findViewById(R.id.ll_account).performClick();
        assertEquals(WelcomeNewActivity.class.getName(), started(user));
        // Logging out clears the saved token, opens the welcome screen and finishes the user
        // centre.
        assertNull(sp.getStringData("token", null));
        assertTrue(user.isFinishing());
    }

    @Test
    public void userCentreWithoutSessionShowsNoInfo() throws Exception {
        // An empty token means no session, so the screen must report it by toast and leave the
        // user name blank.
        ConstantValues.CURRENT_TOKEN = "";
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        com.mirezo.freemeso.Screens.toast("用户信息失效，请重新登录");
        assertEquals(0, ((TextView) user.findViewById(R.id.tv_username)).length());
    }

    @Test
    public void userDialogSwitchesAccountOrQuits() {
        // The dialog shows the phone from this constant; a token is saved so switching accounts
        // has something to clear.
        ConstantValues.CURRENT_PHONE = "13800000000";
        sp.saveStringData("token", "t");
        org.robolectric.android.controller.ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.get();
        main.findViewById(R.id.tv_tab_user).performClick();
        UserDialog user = dialog(UserDialog.class);
        assertEquals("13800000000", ((TextView) user.findViewById(R.id.tv_phone)).getText().toString());
        EditText name = user.findViewById(R.id.et_userName);
        // The name field stays locked until the edit icon is tapped.
        assertFalse(name.isEnabled());
        user.findViewById(R.id.iv_edit).performClick();
        assertTrue(name.isEnabled());
        // Switching accounts clears the token, opens the welcome screen and finishes the main
        // screen.
        user.findViewById(R.id.ll_change).performClick();
        assertEquals(WelcomeNewActivity.class.getName(), started(main));
        assertNull(sp.getStringData("token", null));
        assertTrue(main.isFinishing());

        // The first main screen is destroyed and the token saved again, because the switch above
        // cleared it; the quit path then starts from the same state.
        first.destroy();
        sp.saveStringData("token", "t");
        org.robolectric.android.controller.ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity other = second.get();
        other.findViewById(R.id.tv_tab_user).performClick();
        // Quitting clears the token and finishes without the switch's welcome screen being
        // checked.
        dialog(UserDialog.class).findViewById(R.id.ll_quit).performClick();
        assertNull(sp.getStringData("token", null));
        assertTrue(other.isFinishing());
        second.destroy();
    }

    @Test
    public void updateTipAndPrivacyDialogs() {
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One-element array so the lambdas below can record which callback ran.
        String[] calls = new String[1];
        UpdateDialog update = new UpdateDialog(host, "4.3.0");
        update.setonStartCallback((a, b) -> calls[0] = "update");
        update.show();
        assertEquals("4.3.0", ((TextView) update.findViewById(R.id.tv_content)).getText().toString());
        // The update button runs the start callback and closes the dialog.
        update.findViewById(R.id.tv_updata).performClick();
        assertEquals("update", calls[0]);
        assertFalse(update.isShowing());
        UpdateDialog later = new UpdateDialog(host, "4.3.0");
        later.show();
        // The later button closes the dialog without the update path being checked.
        later.findViewById(R.id.tv_next).performClick();
        assertFalse(later.isShowing());

        TipDialog tip = new TipDialog(host);
        tip.setOnCancelClickListener(() -> calls[0] = "setting");
        tip.show();
        // The setting button runs the cancel listener but leaves the tip open.
        tip.findViewById(R.id.tv_setting).performClick();
        assertEquals("setting", calls[0]);
        assertTrue(tip.isShowing());

        UserPrivacyDialog privacy = new UserPrivacyDialog(host);
        privacy.show();
        privacy.findViewById(R.id.iv_cloce).performClick();
        assertFalse(privacy.isShowing());
    }

    @Test
    public void oldSplashThenGuide() {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper 1.2 seconds so the splash screen's delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(NavigationPage.class.getName(), started(splash));

        NavigationPage guide = Robolectric.buildActivity(NavigationPage.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp);
        pager.setCurrentItem(2);
        // Paging to the last of the three pages and idling lets every page fragment create its
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.Map<String, View> pages = new java.util.HashMap<>();
        for (androidx.fragment.app.Fragment page : guide.getSupportFragmentManager().getFragments()) {
            // Pages are keyed by their title text, so the checks do not depend on fragment order.
            pages.put(((TextView) page.getView().findViewById(R.id.tv_title)).getText().toString(), page.getView());
        }
        View last = pages.get("智能生成踏勘报告");
        assertEquals(View.VISIBLE, last.findViewById(R.id.btn).getVisibility());
        // Only the last page shows its button; an earlier page keeps it gone.
        assertEquals(View.GONE, pages.get("离线谷歌卫星地球").findViewById(R.id.btn).getVisibility());
        last.findViewById(R.id.btn).performClick();
        assertEquals(MainActivity.class.getName(), started(guide));
        guide.findViewById(R.id.tv_start).performClick();
        // The guide's own start text leads to the welcome screen, while the last page's button
        // leads to the main screen.
        assertEquals(WelcomeNewActivity.class.getName(), started(guide));
    }
}
