/*
 * Parses the body of a 2xx reply with fastjson into a JSONObject, for callers that read the fields
 * themselves.
 */
package com.mirezo.freemeso.http.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.http.exception.HttpException;

import okhttp3.Response;

/** The whole body as a JSONObject, without any envelope. */
public class JSONObjectParser extends BaseParser<JSONObject> {

    @Override
    public JSONObject parse(Response response) throws Exception {
        if (!response.isSuccessful()) {
            throw new HttpException(response.code());
        }
        // string() reads the whole body into memory at once.
        return JSON.parseObject(response.body().string());
    }
}
