/*
 * Exception that carries the error code from a server reply's envelope beside its message, for a
 * parser to throw and a callback to read.
 */
package com.mirezo.freemeso.http.exception;

/** A server envelope that reports an error: its code and message. */
public class GatewayException extends Exception {

    private final String code;

    public GatewayException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
