/*
 * Routes the connection code's log calls to the log writer of the registered channel config. When
 * no config or no writer is registered it falls back to a default writer. The writer is looked up
 * on every call, so a config registered later takes effect at once.
 */
package app.sdk.link.client.conn.core.util;

import app.net.channel.ChannelConfig2;
import app.net.channel.ChannelRegistry;
import app.net.log.AtomInfo;

/**
 * The connection's log, written through the log writer of the registered channel config.
 */
public final class Logger {
    /**
     * Used while ChannelRegistry holds no channel, or while that channel has no writer.
     */
    private static final AtomInfo fallback = new AtomInfo.DefaultLogWriter();

    private static AtomInfo writer() {
        ChannelConfig2 config = ChannelRegistry.getInstance().channel;
        return config == null || config.getAtomInfo() == null ? fallback : config.getAtomInfo();
    }

    public static void info(String tag, String msg) {
        writer().logInfo(tag, msg);
    }

    public static void log(String tag, String msg) {
        writer().logInfo(tag, msg);
    }

    /**
     * Every overload that takes a Throwable goes to logError, whatever its level name, so debug
     * and warn with an exception are logged as errors.
     */
    public static void log(String tag, String msg, Throwable t) {
        writer().logError(tag, msg, t);
    }

    public static void infoWithThrowable(String tag, String msg, Throwable t) {
        writer().logError(tag, msg, t);
    }

    /**
     * verbose and debug both use logDebug, and info and log both use logInfo.
     */
    public static void verbose(String tag, String msg) {
        writer().logDebug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        writer().logDebug(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        writer().logError(tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        writer().logWarn(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        writer().logError(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        // An error without a throwable passes null to logError.
        writer().logError(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        writer().logError(tag, msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        writer().logError(tag, msg, t);
    }
}
