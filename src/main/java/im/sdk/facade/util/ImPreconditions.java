package im.sdk.facade.util;

/**
 * State checks of the IM SDK entry points.
 */
public class ImPreconditions {

    /**
     * Throws IllegalStateException with message when expression is false (e.g. a call before init).
     */
    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
