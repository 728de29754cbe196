/*
 * Immutable value holding a notification's small icon resource id and three required strings. The
 * constructor rejects null strings, so the accessors, equals and hashCode never need null checks.
 * The nested Builder collects the same four values through chained setters, and build() checks
 * that each one was supplied before it creates the instance.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

abstract class $AutoValue_NotificationOptions extends NotificationOptions {
    private final int smallIconRes;
    private final String returnActivity;
    private final String contentTitle;
    private final String contentText;

    /**
     * Only the String arguments are null-checked; smallIconRes is a primitive, so any int,
     * including 0, is accepted.
     */
    $AutoValue_NotificationOptions(final int smallIconRes, final String returnActivity, final String contentTitle, final String contentText) {
        this.smallIconRes = smallIconRes;
        if (returnActivity == null) {
            throw new NullPointerException("Null returnActivity");
        }
        this.returnActivity = returnActivity;
        if (contentTitle == null) {
            throw new NullPointerException("Null contentTitle");
        }
        this.contentTitle = contentTitle;
        if (contentText == null) {
            throw new NullPointerException("Null contentText");
        }
        this.contentText = contentText;
    }

    @Override
    public int smallIconRes() {
        return this.smallIconRes;
    }

    /**
     * Package-private, so only code in this package can read the return activity name.
     */
    @Override
    String returnActivity() {
        return this.returnActivity;
    }

    @Override
    public String contentTitle() {
        return this.contentTitle;
    }

    @Override
    public String contentText() {
        return this.contentText;
    }

    @Override
    public String toString() {
        return "NotificationOptions{smallIconRes=" + this.smallIconRes + ", returnActivity=" + this.returnActivity + ", contentTitle=" + this.contentTitle + ", contentText=" + this.contentText + "}";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any NotificationOptions, not just this class, by reading the other object
        // through its accessors; all four values must match.
        if (o instanceof NotificationOptions) {
            final NotificationOptions that = (NotificationOptions)o;
            return this.smallIconRes == that.smallIconRes() && this.returnActivity.equals(that.returnActivity()) && this.contentTitle.equals(that.contentTitle()) && this.contentText.equals(that.contentText());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in by multiplying by 1000003 and XOR-ing its hash; e.g. with
        // smallIconRes 5 the first step gives 1000003, then 1000003 ^ 5 = 1000006.
        int h = 1;
        h *= 1000003;
        h ^= this.smallIconRes;
        h *= 1000003;
        h ^= this.returnActivity.hashCode();
        h *= 1000003;
        h ^= this.contentTitle.hashCode();
        h *= 1000003;
        h ^= this.contentText.hashCode();
        return h;
    }

    static final class Builder extends NotificationOptions.Builder {
        /**
         * Boxed so build() can tell an icon that was never set (null) from one set to 0.
         */
        private Integer smallIconRes;
        private String returnActivity;
        private String contentTitle;
        private String contentText;

        @Override
        public NotificationOptions.Builder smallIconRes(final int smallIconRes) {
            this.smallIconRes = smallIconRes;
            return this;
        }

        @Override
        public NotificationOptions.Builder returnActivity(final String returnActivity) {
            // Setters reject null at once, so a null field at build() time can only mean the value
            // was never set.
            if (returnActivity == null) {
                throw new NullPointerException("Null returnActivity");
            }
            this.returnActivity = returnActivity;
            return this;
        }

        @Override
        public NotificationOptions.Builder contentTitle(final String contentTitle) {
            if (contentTitle == null) {
                throw new NullPointerException("Null contentTitle");
            }
            this.contentTitle = contentTitle;
            return this;
        }

        @Override
        public NotificationOptions.Builder contentText(final String contentText) {
            if (contentText == null) {
                throw new NullPointerException("Null contentText");
            }
            this.contentText = contentText;
            return this;
        }

        @Override
        public NotificationOptions build() {
            // Each unset property name is appended with a leading space; e.g. with only
            // smallIconRes and returnActivity set, the message reads "Missing required properties:
            // contentTitle contentText".
            String missing = "";
            if (this.smallIconRes == null) {
                missing += " smallIconRes";
            }
            if (this.returnActivity == null) {
                missing += " returnActivity";
            }
            if (this.contentTitle == null) {
                missing += " contentTitle";
            }
            if (this.contentText == null) {
                missing += " contentText";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_NotificationOptions(this.smallIconRes, this.returnActivity, this.contentTitle, this.contentText);
        }
    }
}
