/*
 * Checks two server refusals made through FreemesoServiceUtil against the local server. A second
 * registration of a phone must fail the call with a GatewayException, and a wrong password must
 * reach the user as a toast through ServerCallBack. setUp starts the server once per JVM and
 * clears the static token before each test.
 */
package com.mirezo.freemeso.romote;

import android.app.Activity;
import android.content.Context;

import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.Screens;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.http.exception.GatewayException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.mirezo.freemeso.romote.LocalServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The server calls' refusals that no screen test reaches, through FreemesoServiceUtil and the local
 * survey server: the old password login's refusal and a second registration of a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class FreemesoServiceUtilTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = ApplicationEx.instance;
        // CURRENT_TOKEN is static, so a token left by another test in this JVM would otherwise go
        // out with these calls.
        ConstantValues.CURRENT_TOKEN = "";
    }

    @Test
    public void registeringAPhoneTwiceIsRefused() throws Throwable {
        String phone = Screens.newAccount("secret1");
        try {
            // call idles the main looper until the answer arrives and rethrows the failure, so
            // reaching fail means the duplicate was accepted.
            call(new GatewayModelParser1<>(Object.class), cb -> FreemesoServiceUtil.registNew(app, phone, "secret1", "0000", cb));
            fail("registered twice");
        } catch (GatewayException expected) {
        }
    }

    @Test
    public void failedLoginToastsTheServersMessage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ServerCallBack is given a real activity so it has somewhere to show its toast.
        FreemesoServiceUtil.NewLogin(app, "13800000000", "wrong", new ServerCallBack<>(activity, new GatewayModelParser1<>(Object.class)));
        // The loop polls for up to 15 s, idling the main looper so the callback can run and post
        // the toast.
        for (long end = System.currentTimeMillis() + 15000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
