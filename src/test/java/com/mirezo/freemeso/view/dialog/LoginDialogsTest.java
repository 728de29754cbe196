/*
 * Drives LoginDialog and LoginSetPasswordDialog as a user would, against the local server. setUp
 * starts the server, stores the privacy and language values, launches WelcomeNewActivity and taps
 * start, so every test begins with the login dialog showing. Tests type, click and wait through
 * the Screens helpers, and take real SMS codes from the server's log. Outcomes are read from
 * toasts, the started activity, stored preferences and whether each dialog is showing.
 */
package com.mirezo.freemeso.view.dialog;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirezo.freemeso.MainActivity;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.Screens;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.main.common.ResetPasswordActivity;
import com.mirezo.freemeso.main.common.WelcomeNewActivity;
import com.mirezo.freemeso.romote.LocalServer;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.view.LabeledEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.mirezo.freemeso.Screens.dialog;
import static com.mirezo.freemeso.Screens.started;
import static com.mirezo.freemeso.Screens.toast;
import static com.mirezo.freemeso.Screens.type;
import static com.mirezo.freemeso.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginDialog and LoginSetPasswordDialog as the launcher opens them, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {

    /**
     * This is the singleton store; setUp writes to it and the test reads the stored token and name
     * back from it.
     */
    private final SPLightweightDBUtil sp = SPLightweightDBUtil.getInstance();
    private WelcomeNewActivity welcome;
    private LoginDialog login;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // These values are saved before the activity is built.
        sp.saveIntData("privacy", 1);
        sp.saveStringData("language", "zh-rCN");
        welcome = Robolectric.buildActivity(WelcomeNewActivity.class).setup().get();
        welcome.findViewById(R.id.tv_start).performClick();
        // Idling 200 ms of main-looper time lets the login dialog open so dialog() can find it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        login = dialog(LoginDialog.class);
    }

    private String text(int id) {
        return welcome.getString(id);
    }

    /** Asks for a code in a dialog with phone field le_user_name and button tv_pwd_verfication; returns the code. */
    private String requestCode(android.app.Dialog d, String phone) throws Exception {
        // The button turning disabled is taken as the sign that the code request went out, and the
        // code is read from the server only after that.
        type(d.findViewById(R.id.le_user_name), phone);
        View get = d.findViewById(R.id.tv_pwd_verfication);
        get.performClick();
        until(() -> !get.isEnabled());
        return LocalServer.smsCode(phone);
    }

    @Test
    public void smsCodeLogin() throws Exception {
        ((EditText) login.findViewById(R.id.le_pwd_verfication)).setText(requestCode(login, "13800000000"));
        // Without the checkbox ticked, login stops at the str_login_phone_status3 toast, as
        // loginRefusals shows.
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.tv_login).performClick();
        until(welcome::isFinishing);
        assertEquals(MainActivity.class.getName(), started(welcome));
        // After the login succeeds, "Bearer " is stored as the token head and the server's name
        // for this account is stored as the user name.
        assertEquals("Bearer ", sp.getStringData("tokenHead", null));
        assertEquals("测试用户", sp.getStringData("name", null));
        assertFalse(login.isShowing());
    }

    /** A new phone gets its account from its first code login; a wrong code or a password gets none. */
    @Test
    public void aNewPhonesFirstCodeLoginCreatesItsAccount() throws Exception {
        // The number has 11 digits and is random, so the account should not exist yet. For
        // example, a random value of 0.5 gives 10000000 + 44999999 = 54999999, so the phone is
        // "13954999999".
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        login.findViewById(R.id.checkbox).performClick();
        // tv_login_change switches to password mode. The click at 664 switches back to code mode.
        login.findViewById(R.id.tv_login_change).performClick();
        type(login.findViewById(R.id.le_user_name), phone);
        type(login.findViewById(R.id.le_password), "123456");
        login.findViewById(R.id.tv_login).performClick();
        // A password login for the new phone is refused and creates no account.
        toast("账号或密码错误");
        login.findViewById(R.id.tv_login_change).performClick();

        String code = requestCode(login, phone);
        EditText codeField = login.findViewById(R.id.le_pwd_verfication);
        // This picks a code certain to differ from the real one.
        codeField.setText(code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.tv_login).performClick();
        toast("验证码错误");
        codeField.setText(code);
        login.findViewById(R.id.tv_login).performClick();
        until(welcome::isFinishing);
        assertEquals(MainActivity.class.getName(), started(welcome));
        // The new account is named "用户" plus the last four digits; substring(7) of an 11-digit
        // number leaves four.
        assertEquals("用户" + phone.substring(7), sp.getStringData("name", null));
    }

    @Test
    public void switchingModesKeepsEachModesText() {
        LabeledEditText name = login.findViewById(R.id.le_user_name);
        View change = login.findViewById(R.id.tv_login_change);
        type(name, "13800000000");
        change.performClick();
        // Each mode keeps its own user name text. Switching to password mode shows that mode's
        // empty field and hides the code row.
        assertEquals("", name.getText());
        assertEquals(View.VISIBLE, login.findViewById(R.id.le_password).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_pwd).getVisibility());
        type(name, "admin");
        change.performClick();
        // Switching back restores the phone typed in code mode, and the next switch restores
        // "admin".
        assertEquals("13800000000", name.getText());
        assertEquals(View.GONE, login.findViewById(R.id.le_password).getVisibility());
        change.performClick();
        assertEquals("admin", name.getText());
    }

    @Test
    public void loginRefusals() throws Exception {
        // The checks run in this order: checkbox not ticked gives status3, no phone gives status4,
        // and no code gives status5. These toasts appear at once, without waiting on the server.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(text(R.string.str_login_phone_status3), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(text(R.string.str_login_phone_status4), ShadowToast.getTextOfLatestToast());
        type(login.findViewById(R.id.le_user_name), "13800000000");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(text(R.string.str_login_phone_status5), ShadowToast.getTextOfLatestToast());

        String code = requestCode(login, "13800000000");
        ((EditText) login.findViewById(R.id.le_pwd_verfication)).setText(code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.tv_login).performClick();
        toast("验证码错误");

        login.findViewById(R.id.tv_login_change).performClick();
        ((EditText) login.findViewById(R.id.le_pwd_verfication)).setText("");
        type(login.findViewById(R.id.le_user_name), "13800000000");
        type(login.findViewById(R.id.le_password), "wrong");
        login.findViewById(R.id.tv_login).performClick();
        toast("账号或密码错误");
        // The failed password login leaves no token and keeps the dialog open.
        assertNull(sp.getStringData("token", null));
        assertTrue(login.isShowing());
    }

    @Test
    public void codeNeedsAMobileNumber() {
        login.findViewById(R.id.tv_pwd_verfication).performClick();
        // No number gives status2. "12345678901" is refused with status1, and the button stays
        // enabled because no countdown starts.
        assertEquals(text(R.string.str_login_phone_status2), ShadowToast.getTextOfLatestToast());
        type(login.findViewById(R.id.le_user_name), "12345678901");
        login.findViewById(R.id.tv_pwd_verfication).performClick();
        assertEquals(text(R.string.str_login_phone_status1), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.tv_pwd_verfication).isEnabled());
    }

    /** Forgot password: a new password by SMS code, then the login dialog again, which takes it. */
    @Test
    public void resetPasswordByCode() throws Throwable {
        // The account is created with the password "first1", which is then replaced through the
        // reset dialog.
        String phone = Screens.newAccount("first1");
        login.findViewById(R.id.tv_forget_password).performClick();
        // Forgot password hides the login dialog. After a successful reset the login dialog shows
        // again.
        assertFalse(login.isShowing());
        LoginSetPasswordDialog reset = dialog(LoginSetPasswordDialog.class);
        ((EditText) reset.findViewById(R.id.le_pwd_verfication)).setText(requestCode(reset, phone));
        type(reset.findViewById(R.id.le_password), "second2");
        type(reset.findViewById(R.id.le_password1), "second2");
        reset.findViewById(R.id.tv_login).performClick();
        toast(text(R.string.str_login_password_setting_success));
        assertFalse(reset.isShowing());
        assertTrue(login.isShowing());

        login.findViewById(R.id.tv_login_change).performClick();
        type(login.findViewById(R.id.le_user_name), phone);
        type(login.findViewById(R.id.le_password), "second2");
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.tv_login).performClick();
        until(welcome::isFinishing);
    }

    @Test
    public void theResetDialogOpenedAloneTakesTheAppLanguage() {
        String language = ConstantValues.CURRENT_LANGUAGE;
        // CURRENT_LANGUAGE is static, so it is restored in finally to keep other tests on their
        // own language.
        ConstantValues.CURRENT_LANGUAGE = "en";
        try {
            LoginSetPasswordDialog reset = new LoginSetPasswordDialog(welcome);
            reset.show();
            assertEquals("OK", ((TextView) reset.findViewById(R.id.tv_login)).getText().toString());
        } finally {
            ConstantValues.CURRENT_LANGUAGE = language;
        }
    }

    @Test
    public void resetRefusals() throws Throwable {
        login.findViewById(R.id.tv_forget_password).performClick();
        LoginSetPasswordDialog reset = dialog(LoginSetPasswordDialog.class);
        type(reset.findViewById(R.id.le_user_name), "13900000001");
        reset.findViewById(R.id.tv_pwd_verfication).performClick();
        // Asking for a code for this number is refused with str_login_error.
        toast(text(R.string.str_login_error));

        type(reset.findViewById(R.id.le_user_name), "13800000000");
        reset.findViewById(R.id.tv_login).performClick();
        // With no code typed, the dialog asks for one before it looks at the passwords.
        assertEquals(text(R.string.str_login_password_code_input), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.le_pwd_verfication)).setText("1234");
        type(reset.findViewById(R.id.le_password), "abcdef");
        type(reset.findViewById(R.id.le_password1), "abcdeg");
        reset.findViewById(R.id.tv_login).performClick();
        // Mismatched passwords are refused on the device, before the code "1234" is ever sent to
        // the server.
        assertEquals(text(R.string.str_login_password_error), ShadowToast.getTextOfLatestToast());

        String phone = Screens.newAccount("first1");
        String code = requestCode(reset, phone);
        ((EditText) reset.findViewById(R.id.le_pwd_verfication)).setText(code.equals("0000") ? "1111" : "0000");
        // Only the second field is retyped, so both fields now read "abcdef". The wrong code is
        // then the only reason left for the server to refuse.
        type(reset.findViewById(R.id.le_password1), "abcdef");
        reset.findViewById(R.id.tv_login).performClick();
        toast("验证码错误");
        assertTrue(reset.isShowing());

        // This link opens ResetPasswordActivity and passes along the phone from the dialog's
        // field.
        reset.findViewById(R.id.tv_forget_password).performClick();
        android.content.Intent forget = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), forget.getComponent().getClassName());
        assertEquals(phone, forget.getStringExtra("phone"));
    }
}
