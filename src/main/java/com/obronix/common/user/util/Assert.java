package com.obronix.common.user.util;

/**
 * Checks a condition the SDK needs; a failed check throws with the given message.
 */
public final class Assert {
    private Assert() {
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
