/*
 * Null-safe helpers that report completion or a coded failure to a FailureListener, skipping a
 * null listener.
 */
package app.net.channel.core.callback;

public final class ErrorNotifier {

    public static void notifyComplete(FailureListener e) {
        if (e != null) e.onComplete();
    }

    public static void notifyFailed(FailureListener e, int error, String info) {
        if (e != null) e.onFailed(error, info);
    }
}
