/*
 * Base for reply parsers; whatever parse throws is handed to the callback's onFailure.
 */
package com.mirezo.freemeso.http.parser;

import okhttp3.Response;

/** Turns a reply into the result that a callback receives; runs on the OkHttp thread. */
public abstract class BaseParser<T> {

    public abstract T parse(Response response) throws Exception;
}
