/*
 * Ties a modal loading dialog to one request: the dialog appears when the callback is constructed
 * and is dismissed on either outcome.
 */
package com.mirezo.freemeso.http.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mirezo.freemeso.http.parser.BaseParser;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.LodingProgressDialog;

/** Shows the loading dialog while the request runs; a failure toasts its message. */
public class ServerCallBack<T> extends OkCallback<T> {

    /** Callers may build it on a worker thread, so the dialog is shown from the main thread. */
    public ServerCallBack(Activity activity, BaseParser<T> parser) {
        super(parser);
        // The dialog is shown at construction, not at enqueue, so the callback should be built
        // right before the request is sent.
        new Handler(Looper.getMainLooper()).post(() -> LodingProgressDialog.show(activity, true, false));
    }

    @Override
    public void onSuccess(int code, T result) {
        // Subclasses that override this must call super to close the dialog.
        LodingProgressDialog.dismiss();
    }

    @Override
    public void onFailure(Throwable e) {
        LodingProgressDialog.dismiss();
        // For an error status from the parsers, the toast reads like "HTTP 404".
        ToastUtil.showToast(e.getMessage());
    }
}
