/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service; not served): Platform, one social platform.
 * No platform app or server is reached and no account is kept. share() reports on the main looper:
 * onError when the params hold nothing to share or name an image file that cannot be read, else
 * onComplete with the shared params as its result.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class Platform {

    private static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** There is no stored account to remove. */
    public void removeAccount(boolean removeCookie) {
    }

    /**
     * Unlike ShareSDK, which hands the content to the platform's app or server and can report
     * onCancel when the user backs out, this stub never calls onCancel. Its only checks are the
     * two described above.
     */
    public void share(ShareParams params) {
        final PlatformActionListener target = listener;
        final HashMap<String, Object> values = new HashMap<>(params.values);
        final Throwable error;
        String imagePath = (String) values.get("imagePath");
        if (values.isEmpty()) {
            error = new IllegalArgumentException("nothing to share");
        } else if (imagePath != null && !new File(imagePath).canRead()) {
            error = new FileNotFoundException(imagePath);
        } else {
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (error != null) {
                    target.onError(Platform.this, ACTION_SHARE, error);
                } else {
                    target.onComplete(Platform.this, ACTION_SHARE, values);
                }
            }
        });
    }

    public static class ShareParams {

        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }
    }
}
