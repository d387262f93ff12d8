package com.wellara.ikrisk;

import com.wellara.ikrisk.verification.ext.tongdun.verifier.TongDunSlideVerifier;
import com.wellara.ikrisk.whitewashing.abstraction.WhitewashCallback;
import com.wellara.ikrisk.whitewashing.abstraction.WhitewashRequest;

import app.network.rx.RxNetwork;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The risk SDK: the man-machine verifiers it offers (TongDun's slide) and the whitewash request for
 * a flagged account.
 */
public final class IKRisk {
    private static final IKRisk INSTANCE = new IKRisk();

    private final Map<Class<?>, Object> verifiers = new ConcurrentHashMap<>();

    private IKRisk() {
        verifiers.put(TongDunSlideVerifier.class, new TongDunSlideVerifier());
    }

    public static IKRisk getInstance() {
        return INSTANCE;
    }

    /** The verifier of that type; null when the SDK has none. */
    public <V> V findManMachineVerifier(Class<V> type) {
        return type.cast(verifiers.get(type));
    }

    /** Sends the request; the callback hears the server's answer. */
    public void whitewash(WhitewashRequest request, final WhitewashCallback callback) {
        RxNetwork.requestSimple(request, Object.class).subscribe(response -> {
            if (response.isSuccess()) {
                callback.onSuccess();
            } else {
                callback.onFailed(response.getCode(), response.getErrorMessage());
            }
        }, throwable -> callback.onFailed(-10000, String.valueOf(throwable)));
    }
}
