/*
 * A callback that shows nothing while the request runs; success does nothing by default and a
 * failure is toasted.
 */
package com.mirezo.freemeso.http.callback;

import android.app.Activity;

import com.mirezo.freemeso.http.parser.BaseParser;
import com.mirezo.freemeso.util.ToastUtil;

/** As ServerCallBack, without the loading dialog. */
public class ServerNoLoadingCallBack<T> extends OkCallback<T> {

    public ServerNoLoadingCallBack(Activity activity, BaseParser<T> parser) {
        super(parser);
    }

    /**
     * Empty, so subclasses override only what they need.
     */
    @Override
    public void onSuccess(int code, T result) {
    }

    @Override
    public void onFailure(Throwable e) {
        ToastUtil.showToast(e.getMessage());
    }
}
