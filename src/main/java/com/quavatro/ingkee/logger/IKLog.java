/*
 * Wraps android.util.Log at five levels, each formatting the message with its arguments and
 * passing a trailing Throwable to the matching Log overload.
 */
package com.quavatro.ingkee.logger;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The SDK's log: a tag and a message, formatted with String.format when arguments follow. A Throwable as the last
 * argument is logged with its stack trace.
 */
public final class IKLog {
    private IKLog() {
    }

    public static void v(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args), throwable(args));
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args), throwable(args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args), throwable(args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args), throwable(args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args), throwable(args));
    }

    /**
     * Uses the fixed tag "IKLog" and no formatting.
     */
    public static void e(Throwable t, String msg) {
        Log.e("IKLog", msg, t);
    }

    private static String format(String msg, Object... args) {
        // With no arguments the message is logged as written, so "x %d" stays literal; a null
        // message becomes "null".
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        // A pattern that does not match its arguments, such as "%d" given "a", logs the raw
        // message instead of throwing.
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            return msg;
        }
    }

    /**
     * The Throwable also stays a format argument, so d(tag, "fail %s", e) puts e's text in the
     * message and logs its trace.
     */
    private static Throwable throwable(Object... args) {
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
    }
}
