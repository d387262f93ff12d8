/*
 * Static counterparts of ChannelEventListener's default methods, each taking the listener as its
 * first argument and doing nothing. They match the interface's empty defaults, so calling one has
 * the same effect as leaving that callback unoverridden.
 */
package app.net.channel.core.event;

import app.conn.info.AddrRecord;
import app.conn.info.ConnFailure;
import app.conn.info.ConnRecord;

public final class ChannelListenerDefaults {

    public static void onUserEventDefault(ChannelEventListener listener, Object info) {
    }

    public static void onBrokenDefault(ChannelEventListener listener, ConnFailure record) {
    }

    public static void onEventDefault(ChannelEventListener listener, ConnRecord record) {
    }

    public static void onStateChangeDefault(ChannelEventListener listener, AddrRecord record) {
    }
}
