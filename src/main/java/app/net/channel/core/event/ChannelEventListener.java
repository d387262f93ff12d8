/*
 * Callbacks for channel lifecycle notices, each with an empty default body, so implementers
 * override only the ones they need; ChannelListeners calls them on every registered listener.
 */
package app.net.channel.core.event;

import app.conn.info.AddrRecord;
import app.conn.info.ConnFailure;
import app.conn.info.ConnRecord;

public interface ChannelEventListener {

    // 事件回调
    default void onEvent(ConnRecord record) {
    }

    // 状态回调
    default void onStateChange(AddrRecord record) {
    }

    // 连接断开回调
    default void onChannelBroken(ConnFailure record) {
    }

    // 用户事件回调
    default void onUserEvent(Object info) {
    }
}
