package com.obronix.nvwahttp.base.error;

/** A response, or params for one, that the library cannot handle. */
public class BadResponseException extends RuntimeException {
    public BadResponseException(String message) {
        super(message);
    }

    public BadResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
