package com.obronix.common.newimcomponent.net.error;

/**
 * Thrown inside an Rx chain when IM data can't be used; it ends that chain through onError.
 */
public class ImDataException extends RuntimeException {
    public ImDataException(String message) {
        super(message);
    }
}
