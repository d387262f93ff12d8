package com.wellara.ikrisk.whitewashing.abstraction;

/**
 * Result of a whitewash request; callers override what they need.
 */
public interface WhitewashCallback {
    default void onSuccess() {
    }

    default void onFailed(int code, String message) {
    }
}
