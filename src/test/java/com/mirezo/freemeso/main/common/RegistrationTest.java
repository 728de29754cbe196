/*
 * Walks the registration, first login and password reset screens against the local server, opening
 * each activity with the intent that the previous screen started. Each flow chains by taking the
 * next started intent from one screen and opening the next screen with it. Verification codes come
 * from the server's record for the phone, and each wait for a code first holds until the send
 * button is disabled. Refusal paths check the toast and that no next screen started. Fresh random
 * phones keep new registrations apart from the seeded account and from each other.
 */
package com.mirezo.freemeso.main.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.MainActivity;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.Screens;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser1;
import com.mirezo.freemeso.romote.LocalServer;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.view.dialog.RemindDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.mirezo.freemeso.Screens.dialog;
import static com.mirezo.freemeso.Screens.started;
import static com.mirezo.freemeso.Screens.toast;
import static com.mirezo.freemeso.Screens.type;
import static com.mirezo.freemeso.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration and password screens, each started with the intent its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Shared preference store, used to set consent and to check the phone saved after login.
     */
    private final SPLightweightDBUtil sp = SPLightweightDBUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Marks privacy consent as given, and grants the phone-state and Wi-Fi permissions, before
        // any screen is opened.
        sp.saveIntData("privacy", 1);
        shadowOf(ApplicationEx.instance).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
    }

    private static String newPhone() {
        // Eleven-digit number: the added part is 10000000 plus an int from 0 to 89999998, so
        // always 8 digits. For example a random of 0 gives 13710000000 and the largest gives
        // 13799999998.
        return "137" + (10000000 + (int) (Math.random() * 89999999));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds the activity with the given intent and runs it through setup, so its views exist.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the first login of SetPasswordSuccessActivity run with the extras it got; true when it reached MainActivity. */
    private static boolean firstLogin(Intent success) throws Exception {
        // The intent from the screen before carries the phone, password and first-time flag this
        // screen uses to log in.
        SetPasswordSuccessActivity done = open(SetPasswordSuccessActivity.class, success);
        done.findViewById(R.id.tv_go).performClick();
        // Stops waiting either when the screen finishes on success or when any toast appears on
        // failure. A toast left over from earlier steps would end this wait early.
        until(() -> done.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return MainActivity.class.getName().equals(started(done));
    }

    /**
     * Full registration: request a code, enter it, set a password, then log in through the success
     * screen.
     */
    @Test
    public void codeThenPasswordThenFirstLogin() throws Exception {
        String phone = newPhone();
        VerficationCodeActivity verify = open(VerficationCodeActivity.class, new Intent().putExtra("phone", phone));
        View resend = verify.findViewById(R.id.tv_reset);
        resend.performClick();
        // The resend button is disabled once sending starts, which is when the server is waited on
        // to hold the code.
        until(() -> !resend.isEnabled());
        String code = LocalServer.smsCode(phone);
        int[] boxes = {R.id.et_input_1, R.id.et_input_4, R.id.et_input_5, R.id.et_input_6};
        // Enters the four code digits, one character per input box, in box order.
        for (int i = 0; i < 4; i++) ((EditText) verify.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        verify.findViewById(R.id.tv_go).performClick();
        until(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(phone, next.getStringExtra("phone"));

        SetPasswordActivity set = open(SetPasswordActivity.class, next);
        type(set.findViewById(R.id.le_password), "pass99");
        type(set.findViewById(R.id.le_password1), "pass99");
        set.findViewById(R.id.tv_go).performClick();
        until(() -> shadowOf(set).peekNextStartedActivity() != null);
        Intent success = shadowOf(set).getNextStartedActivity();
        // The registration path marks the success intent as first-time, which makes the success
        // screen log in rather than return to welcome.
        assertTrue(success.getBooleanExtra("isFrist", false));
        assertTrue(firstLogin(success));
        // A successful first login saves the phone to preferences.
        assertEquals(phone, sp.getStringData("phone", null));
    }

    @Test
    public void codeAndPasswordRefusals() throws Exception {
        VerficationCodeActivity verify = open(VerficationCodeActivity.class, new Intent().putExtra("phone", "13800000000"));
        ((EditText) verify.findViewById(R.id.et_input_1)).setText("1");
        verify.findViewById(R.id.tv_go).performClick();
        // With only one of four boxes filled, the check fails before any request.
        assertEquals("验证码输入不完整", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.et_input_4, R.id.et_input_5, R.id.et_input_6}) ((EditText) verify.findViewById(id)).setText("1");
        verify.findViewById(R.id.tv_go).performClick();
        toast("验证码错误");
        // All four boxes are filled with a code the server did not send, so it is refused and no
        // screen starts.
        assertNull(shadowOf(verify).getNextStartedActivity());

        // The token extra does not match any session, so once both checks pass the server refuses
        // it.
        SetPasswordActivity set = open(SetPasswordActivity.class, new Intent().putExtra("phone", "13800000000").putExtra("token", "x"));
        set.findViewById(R.id.tv_go).performClick();
        // Both password fields are empty here.
        assertEquals("输入密码不能为空", ShadowToast.getTextOfLatestToast());
        type(set.findViewById(R.id.le_password), "abcdef");
        type(set.findViewById(R.id.le_password1), "abcdeg");
        set.findViewById(R.id.tv_go).performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(set.findViewById(R.id.le_password1), "abcdef");
        set.findViewById(R.id.tv_go).performClick();
        // Matching passwords pass the local checks, and the server's refusal of the token is
        // reported by toast.
        toast("验证已失效");
    }

    /** The welcome screen's own registration panel: a password with edge spaces registers as the first login sends it. */
    @Test
    public void inlineRegistrationThenFirstLogin() throws Exception {
        String phone = newPhone();
        WelcomeNewActivity welcome = open(WelcomeNewActivity.class, new Intent());
        type(welcome.findViewById(R.id.le_user_phone), phone);
        View get = welcome.findViewById(R.id.tv_get_verfication);
        get.performClick();
        until(() -> !get.isEnabled());
        type(welcome.findViewById(R.id.le_user_verfication), LocalServer.smsCode(phone));
        type(welcome.findViewById(R.id.le_user_password), " pw1234 ");
        welcome.findViewById(R.id.tv_go).performClick();
        // The consent box is still unchecked, so submitting shows the reminder dialog instead of
        // registering.
        assertTrue(dialog(RemindDialog.class).isShowing());
        dialog(RemindDialog.class).findViewById(R.id.tv_sure).performClick();
        welcome.findViewById(R.id.checkbox1).performClick();
        // Drops the first digit, giving a ten-digit phone that must be refused locally.
        type(welcome.findViewById(R.id.le_user_phone), phone.substring(1));
        welcome.findViewById(R.id.tv_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        // No request was sent, so no loading dialog appeared and the reminder is still the most
        // recent dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RemindDialog); // no request, so no loading dialog
        // Clears the error toast so it cannot end the wait inside firstLogin early.
        ShadowToast.reset();
        type(welcome.findViewById(R.id.le_user_phone), phone);
        welcome.findViewById(R.id.tv_go).performClick();
        until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent success = shadowOf(welcome).getNextStartedActivity();
        // The password typed with a leading and trailing space arrives in the extras trimmed.
        assertEquals("pw1234", success.getStringExtra("password"));
        assertTrue(firstLogin(success));
    }

    /** The welcome screen's own login panel, by password and by SMS code. */
    @Test
    public void inlineLoginByPasswordAndByCode() throws Exception {
        WelcomeNewActivity welcome = open(WelcomeNewActivity.class, new Intent());
        type(welcome.findViewById(R.id.le_user_name), "13800000000");
        type(welcome.findViewById(R.id.le_password), "123456");
        // Ticks the consent box, which must be checked before logging in.
        welcome.findViewById(R.id.checkbox).performClick();
        welcome.findViewById(R.id.tv_login).performClick();
        until(welcome::isFinishing);
        assertEquals(MainActivity.class.getName(), started(welcome));

        WelcomeNewActivity byCode = open(WelcomeNewActivity.class, new Intent());
        byCode.findViewById(R.id.tv_login_change).performClick();
        // The switch reveals the code panel for logging in by SMS code.
        assertEquals(View.VISIBLE, byCode.findViewById(R.id.ll_pwd).getVisibility());
        // Ten digits, so the code request is refused with a toast before sending.
        type(byCode.findViewById(R.id.le_user_name), "1380000000");
        byCode.findViewById(R.id.tv_pwd_verfication).performClick();
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        type(byCode.findViewById(R.id.le_user_name), "13800000000");
        View get = byCode.findViewById(R.id.tv_pwd_verfication);
        get.performClick();
        until(() -> !get.isEnabled());
        ((EditText) byCode.findViewById(R.id.le_pwd_verfication)).setText(LocalServer.smsCode("13800000000"));
        byCode.findViewById(R.id.checkbox).performClick();
        byCode.findViewById(R.id.tv_login).performClick();
        until(byCode::isFinishing);

        WelcomeNewActivity forgot = open(WelcomeNewActivity.class, new Intent());
        type(forgot.findViewById(R.id.le_user_name), "13800000000");
        forgot.findViewById(R.id.tv_forget_password).performClick();
        // Forgot-password passes the typed phone to the reset screen.
        Intent intent = shadowOf(forgot).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13800000000", intent.getStringExtra("phone"));
    }

    @Test
    public void resetPasswordWithACodeThenLogIn() throws Throwable {
        // Creates a registered account with a known old password and returns its phone.
        String phone = Screens.newAccount("old111");
        // Requests the code through the service directly, so the reset screen can be filled with
        // the server's recorded code.
        LocalServer.call(new GatewayModelParser1<>(Object.class), cb -> FreemesoServiceUtil.verifyCodeNew(ApplicationEx.instance, phone, cb));
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, new Intent().putExtra("phone", phone));
        reset.findViewById(R.id.tv_go).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(reset.findViewById(R.id.le_num), LocalServer.smsCode(phone));
        type(reset.findViewById(R.id.le_password), "new222");
        type(reset.findViewById(R.id.le_password1), "new223");
        reset.findViewById(R.id.tv_go).performClick();
        assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(reset.findViewById(R.id.le_password1), "new222");
        reset.findViewById(R.id.tv_go).performClick();
        until(() -> shadowOf(reset).peekNextStartedActivity() != null);
        Intent success = shadowOf(reset).getNextStartedActivity();
        // The reset path marks the success intent as not first-time; the default true makes a
        // missing extra fail.
        assertFalse(success.getBooleanExtra("isFrist", true));

        SetPasswordSuccessActivity done = open(SetPasswordSuccessActivity.class, success);
        assertEquals("马上登录", ((TextView) done.findViewById(R.id.tv_go)).getText().toString());
        done.findViewById(R.id.tv_go).performClick();
        // On reset the success button returns to the welcome screen instead of logging in. The new
        // password is checked against the server directly.
        assertEquals(WelcomeNewActivity.class.getName(), started(done));
        assertNotNull(LocalServer.call(new GatewayModelParser1<>(Object.class), cb -> FreemesoServiceUtil.NewLogin(ApplicationEx.instance, phone, "new222", cb)));
    }

    @Test
    public void changePasswordFromSettings() throws Throwable {
        String phone = Screens.newAccount("old111");
        sp.saveStringData("phone", phone);
        UserPasswordResetActivity change = open(UserPasswordResetActivity.class, new Intent());
        // The phone field is prefilled from the phone saved in preferences.
        assertEquals(phone, ((EditText) change.findViewById(R.id.et_user_phone)).getText().toString());
        View send = change.findViewById(R.id.tv_send_verification);
        send.performClick();
        until(() -> !send.isEnabled());
        ((EditText) change.findViewById(R.id.et_verification)).setText(LocalServer.smsCode(phone));
        ((EditText) change.findViewById(R.id.et_password)).setText("new33");
        change.findViewById(R.id.tv_change).performClick();
        // A five-character password is refused locally, while the six-character one below goes
        // through.
        assertEquals("信息输入不全或者不合法", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et_password)).setText("new333");
        change.findViewById(R.id.tv_change).performClick();
        toast("新密码设置成功！");
        // After the change succeeds, the screen sends the user back to the welcome screen.
        assertEquals(WelcomeNewActivity.class.getName(), started(change));
        assertNotNull(LocalServer.call(new GatewayModelParser1<>(Object.class), cb -> FreemesoServiceUtil.NewLogin(ApplicationEx.instance, phone, "new333", cb)));
        UserPasswordResetActivity back = open(UserPasswordResetActivity.class, new Intent());
        back.findViewById(R.id.iv_back).performClick();
        assertTrue(back.isFinishing());
    }
}
