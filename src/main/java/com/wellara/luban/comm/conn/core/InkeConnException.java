/*
 * Unchecked connection errors; two subclasses mark an invalid server address and the lack of a
 * network, so callers can catch either one alone or all as InkeConnException.
 */
package com.wellara.luban.comm.conn.core;

public class InkeConnException extends RuntimeException {
    public InkeConnException(String message) {
        super(message);
    }

    public InkeConnException(Throwable cause) {
        super(cause);
    }

    public static class InvalidConnAddressException extends InkeConnException {
        public InvalidConnAddressException(String message) {
            super(message);
        }
    }

    public static class NoNetWorkException extends InkeConnException {
        public NoNetWorkException() {
            super("no network");
        }
    }
}
