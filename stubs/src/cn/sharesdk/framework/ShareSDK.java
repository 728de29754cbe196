/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service; not served): ShareSDK hands out platforms by
 * name. There are no authorization cookies to keep or remove.
 */
package cn.sharesdk.framework;

public class ShareSDK {

    /**
     * Any name, even an unknown one, gets a Platform here, where ShareSDK returns null for a
     * platform it does not know.
     */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
