package com.obronix.nvwahttp.base.error;

/** A request that cannot be built from its params class (no @Request, no URL). */
public class BadRequestException extends RuntimeException {
    public BadRequestException(String message) {
        super(message);
    }
}
