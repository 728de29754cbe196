/*
 * Parses the body of a 2xx reply with fastjson straight into an instance of a given class.
 */
package com.mirezo.freemeso.http.parser;

import com.alibaba.fastjson.JSON;
import com.mirezo.freemeso.http.exception.HttpException;

import okhttp3.Response;

/** Maps the reply into clazz; subclasses read their envelope in parseResponse. */
public class ModelParser<T> extends BaseParser<T> {

    protected Class<T> clazz;

    public ModelParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parse(Response response) throws Exception {
        // Delegates so that subclasses can replace the envelope handling in parseResponse while
        // parse stays the entry point.
        return parseResponse(response);
    }

    public T parseResponse(Response response) throws Exception {
        if (!response.isSuccessful()) {
            throw new HttpException(response.code());
        }
        // The whole body is read as one string, and fastjson matches its JSON field names against
        // clazz.
        return JSON.parseObject(response.body().string(), clazz);
    }
}
