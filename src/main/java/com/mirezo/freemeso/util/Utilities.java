/*
 * Stand-alone helpers: phone number matching, the device's ANDROID_ID, number and angle
 * formatting, and opening the dialer. getDeviceId needs ApplicationEx.instance to be set already.
 */
package com.mirezo.freemeso.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.mirezo.freemeso.ApplicationEx;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public class Utilities {

    /**
     * Mainland China mobile numbers: 11 digits, 1 then 3-9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String phone) {
        // null is rejected before matching, and the anchors make the whole string match, so spaces
        // or a country prefix fail.
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(ApplicationEx.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Decimal degrees to degrees, minutes and seconds, e.g. 116.5 gives 116°30'0.00".
     */
    public static String DDtoDMS(double dd) {
        String sign = dd < 0 ? "-" : "";
        // The sign is taken off here and put back in front, so -116.5 gives -116°30'0.00".
        dd = Math.abs(dd);
        int degree = (int) dd;
        double minutes = (dd - degree) * 60;
        int minute = (int) minutes;
        double second = (minutes - minute) * 60;
        // Seconds that would print as 60.00 carry into the minute: 1.9999999 gives minute 59 and
        // second 59.9996, which rounds to 6000 hundredths, so second becomes 0 and minute 60, and
        // the next check carries again to 2°0'0.00".
        if (Math.round(second * 100) >= 6000) {
            second = 0;
            minute++;
        }
        if (minute >= 60) {
            minute = 0;
            degree++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return sign + degree + "°" + minute + "'" + String.format(java.util.Locale.US, "%.2f", second) + "\"";
    }

    /**
     * Two decimals, rounded half up.
     */
    public static String Number(double value) {
        // HALF_UP rounds 0.125 to "0.13", and toPlainString never uses exponent form.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Three decimals, rounded half up: millimetres for projected metres.
     */
    public static String formatDouble(double value) {
        return new BigDecimal(value).setScale(3, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Opens the system dialer with the number filled in.
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // The new-task flag lets a context that is not an activity, such as the application, start
        // the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
