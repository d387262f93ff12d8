package com.quavatro.ingkee.tracker.model;

/** Event types (etype) as sent on the wire. */
public final class LogType {
    public static final String Basic = "basic";
    public static final String Quality = "quality";

    private LogType() {
    }
}
