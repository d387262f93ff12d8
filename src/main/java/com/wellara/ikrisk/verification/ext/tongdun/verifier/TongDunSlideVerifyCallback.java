package com.wellara.ikrisk.verification.ext.tongdun.verifier;

/**
 * Result of a TongDun slide verification; callers override what they need.
 */
public interface TongDunSlideVerifyCallback {
    /** The slide was solved: the token and device black box the server checks. */
    default void onSuccess(String validateToken, String blackBox) {
    }

    default void onFailed(int code, String message) {
    }
}
