/*
 * Adapts OkHttp's Callback to two abstract methods that run on the main thread. The parser turns
 * the reply into T on the network thread, and then the result, or any failure, is posted through a
 * Handler on the main looper.
 */
package com.mirezo.freemeso.http.callback;

import android.os.Handler;
import android.os.Looper;

import com.mirezo.freemeso.http.parser.BaseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Parses the reply on the OkHttp thread, then hands the result or the failure to the main thread.
 * onSuccess gets the HTTP status code.
 */
public abstract class OkCallback<T> implements Callback {

    protected BaseParser<T> mParser;

    public OkCallback(BaseParser<T> parser) {
        mParser = parser;
    }

    public abstract void onSuccess(int code, T result);

    public abstract void onFailure(Throwable e);

    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure never reaches the parser; it goes straight to onFailure(Throwable).
        post(() -> onFailure(e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // Parsers throw for non-2xx replies, so an error status ends in the catch below, not
            // in onSuccess.
            final T result = mParser.parse(response);
            final int code = response.code();
            post(() -> onSuccess(code, result));
        } catch (Exception e) {
            post(() -> onFailure(e));
        } finally {
            // Closing in finally frees the response on every path. The posted lambdas hold only
            // the parsed result and the code, not the response.
            response.close();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
