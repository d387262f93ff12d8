/*
 * Null-safe helpers for AckListener, each calling one callback method only when the listener is
 * non-null. notifyRequest forwards the reply packet to onAckResult, and notifyError goes to the
 * inherited onFailed, so one object receives both acknowledgements and failures.
 */
package app.net.channel.core.callback;

import packet.InKeConnPacket;

public final class ListenerHelper {

    public static void notifyAck(AckListener listener) {
        if (listener != null) listener.onAck();
    }

    public static void notifyComplete(AckListener listener) {
        if (listener != null) listener.onComplete();
    }

    public static void notifyRequest(AckListener listener, InKeConnPacket packet) {
        if (listener != null) listener.onAckResult(packet);
    }

    public static void notifyError(AckListener listener, int error, String info) {
        if (listener != null) listener.onFailed(error, info);
    }
}
