/*
 * Stand-in for the Share2 library (gdut.bsx.share2, not served): Share2 sends a text or a file
 * through the system's ACTION_SEND chooser.
 */
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Share2 {

    private final Builder builder;

    private Share2(Builder builder) {
        this.builder = builder;
    }

    /**
     * Unlike Share2, which logs an error and shares nothing when the content type, the text or the
     * file is missing, this stub checks nothing first.
     */
    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(builder.contentType);
        if (builder.textContent != null) {
            intent.putExtra(Intent.EXTRA_TEXT, builder.textContent);
        }
        if (builder.shareFileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, builder.shareFileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        builder.activity.startActivity(Intent.createChooser(intent, null));
    }

    public static class Builder {

        private final Activity activity;
        private String contentType;
        private String textContent;
        private Uri shareFileUri;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
