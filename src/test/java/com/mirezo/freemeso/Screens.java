/*
 * Robolectric helpers for tests that click through real screens. Server answers are delivered on
 * the main looper, so until() keeps idling that looper and polling a condition, and toast() builds
 * on it. The dialog lookups scan every dialog Robolectric has recorded as shown and keep only
 * those still showing. newAccount registers a number through the same service calls the app uses,
 * reading the SMS code back from the local server.
 */
package com.mirezo.freemeso;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser1;
import com.mirezo.freemeso.romote.LocalServer;
import com.mirezo.freemeso.view.LabeledEditText;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Drives the real screens under Robolectric against the in-process survey server. */
public class Screens {

    /** Idles the main looper, where the server's answers arrive, until done holds (15 s at most). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms. The deadline is checked before each idle, so the condition gets one
        // last try before the AssertionError.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the toast text. */
    public static void toast(String text) throws InterruptedException {
        // Compares against the latest toast only, so an earlier matching toast that has since been
        // replaced does not count.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The showing dialog of this type. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown and then dismissed stay in the list, hence the isShowing
            // check.
            if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        }
        // Throwing here makes a missing dialog fail the test at the lookup rather than later as a
        // null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static boolean showing(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return true;
        }
        return false;
    }

    /** The class name of the next activity that a started, or null. */
    public static String started(Activity a) {
        // Each call consumes the next started intent, so two calls report two different starts.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * The view must be a LabeledEditText; anything else throws ClassCastException.
     */
    public static void type(Object view, String text) {
        ((LabeledEditText) view).setText(text);
    }

    /** A new account that a test may change: a fresh phone registered with password. */
    public static String newAccount(String password) throws Throwable {
        // The suffix lies between 10000000 and 99999998, always eight digits, so the number is 139
        // plus eight digits, eleven in all.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        LocalServer.call(new GatewayModelParser1<>(Object.class), cb -> FreemesoServiceUtil.verifyCodeNew(ApplicationEx.instance, phone, cb));
        // The code is read from the server only after verifyCodeNew has finished, because
        // LocalServer.call is used for that request first.
        String code = LocalServer.smsCode(phone);
        LocalServer.call(new GatewayModelParser1<>(Object.class), cb -> FreemesoServiceUtil.registNew(ApplicationEx.instance, phone, password, code, cb));
        return phone;
    }
}
