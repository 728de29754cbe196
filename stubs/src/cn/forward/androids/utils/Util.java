/*
 * Stand-in for the "Androids" utility library (cn.forward.androids, not served): Util.closeQuietly.
 */
package cn.forward.androids.utils;

import java.io.Closeable;
import java.io.IOException;

public class Util {

    /** Closes c if it is not null, ignoring an IOException. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
