/*
 * Matches the device maker against a fixed list.
 */
package com.mirezo.freemeso.permission;

import android.os.Build;

import java.util.Locale;

/**
 * Recognises the phone makers whose systems keep their own permission switches (AppOps).
 */
public class RomUtils {

    /**
     * Matched as lowercase substrings of the maker name.
     */
    private static final String[] SPECIAL = {"xiaomi", "huawei", "honor", "oppo", "vivo", "meizu", "oneplus", "realme"};

    public static boolean isDomesticSpecialRom() {
        // A null maker becomes "" and matches nothing, so the result is false.
        String maker = (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        for (String name : SPECIAL) {
            if (maker.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
