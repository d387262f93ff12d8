/*
 * Null-safe wrappers that forward a result to a Channel2.ChannelListener and do nothing when the
 * listener is null, so callers can pass an optional callback without checking it themselves.
 */
package app.net.channel.core;

public final class ChannelCallbacks {

    public static <T> void notifySuccess(Channel2.ChannelListener listener, long bufferId) {
        if (listener != null) listener.onSuccess(bufferId);
    }

    public static <T> void notifyError(Channel2.ChannelListener listener, long bufferId, Exception e) {
        if (listener != null) listener.onError(bufferId, e);
    }

    public static <T> void notifyFailed(Channel2.ChannelListener listener, long bufferId, String info) {
        if (listener != null) listener.onFailed(bufferId, info);
    }
}
