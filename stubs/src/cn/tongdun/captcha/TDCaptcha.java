// Stand-in for TongDun's slide captcha SDK (a third-party SDK no registry serves), as IKRisk's TongDun verifier calls
// it. There is no screen to slide on: the slide counts as solved at once, and the answer is a validate token and a
// device black box made for this verification (unique per call), as the real SDK hands them to the app. TongDun's
// side of the check is redeem, which the backend stand-in asks: each issued pair passes once.
package cn.tongdun.captcha;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TDCaptcha {
    /** Issued validate tokens, each with its black box, until redeemed. */
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();

    private TDCaptcha() {
    }

    public interface Listener {
        void onSuccess(String validateToken, String blackBox);

        void onFailed(int code, String message);
    }

    public static void verify(Listener listener) {
        String id = UUID.randomUUID().toString();
        ISSUED.put("td-validate-" + id, "td-blackbox-" + id);
        listener.onSuccess("td-validate-" + id, "td-blackbox-" + id);
    }

    /** Whether this validate token and black box were issued together and not redeemed before. */
    public static boolean redeem(String validateToken, String blackBox) {
        return ISSUED.remove(validateToken, blackBox);
    }
}
