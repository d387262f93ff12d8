/*
 * Cancellable action: fromRunnable wraps a Runnable so each cancel call runs it; RequestSender
 * returns these to stop response tracking.
 */
package net.garmeren.request;

/**
 * 取消请求句柄
 */
public abstract class CancelHandle {
    public abstract void cancel();

    static {
        new CancelHandle() {
            @Override
            public void cancel() {
            }
        };
    }

    public static CancelHandle fromRunnable(final Runnable task) {
        return new CancelHandle() {

            @Override
            public void cancel() {
                task.run();
            }
        };
    }
}
