package com.obronix.common.baselibcomponent.http;

/** An error the SDK answers: the server's or its own code, and a message. */
public class NvwaError {
    public final int errorCode;
    public final String errorMessage;

    public NvwaError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "NvwaError{" + errorCode + ", " + errorMessage + "}";
    }
}
