/*
 * Reads the whole response body as a string, logs it with the request URL, and parses it as a JSON
 * object. It returns the data field as a list of clazz items only when the HTTP status is
 * successful and the code field is "1". Any other outcome throws: HttpException when the body is
 * not a JSON object, and GatewayException otherwise.
 */
package com.mirezo.freemeso.romote;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.http.exception.GatewayException;
import com.mirezo.freemeso.http.exception.HttpException;
import com.mirezo.freemeso.http.parser.BaseParser;
import com.mirezo.freemeso.util.StringUtil;

import java.util.List;

import okhttp3.Response;

/**
 * Array variant of GatewayModelParser1: code "1" is success and data is parsed as a list of clazz;
 * error text comes from message, falling back to msg.
 */
public class GatewayModelArrayParser1<T> extends BaseParser<List<T>> {

    protected Class<T> clazz;

    public GatewayModelArrayParser1(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public List<T> parse(Response response) throws Exception {
        // The body can be consumed only once, so every later step works from this string.
        String resp = response.body().string();
        Log.d("GatewayModelArrayParser", "=====url:" + response.request().url() + " resp:" + resp);
        JSONObject jsonObject = resp != null && JSON.isValidObject(resp) ? JSON.parseObject(resp) : null;
        if (response.isSuccessful() && jsonObject != null && "1".equals(jsonObject.getString("code"))) {
            return clazz == null ? null : JSON.parseArray(jsonObject.getString("data"), clazz);
        }
        if (jsonObject == null) {
            throw new HttpException(response.code());
        }
        String message = jsonObject.getString("message");
        // On an HTTP failure the status replaces the JSON code, so a 500 reply gives "500".
        String code = response.isSuccessful() ? jsonObject.getString("code") : "" + response.code();
        throw new GatewayException(code, StringUtil.notNull(message) ? message : jsonObject.getString("msg"));
    }
}
