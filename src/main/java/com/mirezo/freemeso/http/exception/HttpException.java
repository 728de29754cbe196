/*
 * Exception that carries a bare HTTP status; its message is "HTTP " plus the number, such as "HTTP
 * 500".
 */
package com.mirezo.freemeso.http.exception;

/** A reply with a non-2xx HTTP status that the parser could not explain further. */
public class HttpException extends Exception {

    private final int code;

    public HttpException(int code) {
        super("HTTP " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
