// Stand-in for TongDun's slide captcha SDK (a third-party SDK no registry serves), as IKRisk's TongDun verifier calls
// it. There is no screen to slide on: the slide counts as solved at once, and the answer is a validate token and a
// device black box made for this verification (unique per call), as the real SDK hands them to the app.
package cn.tongdun.captcha;

import java.util.UUID;

public final class TDCaptcha {
    private TDCaptcha() {
    }

    public interface Listener {
        void onSuccess(String validateToken, String blackBox);

        void onFailed(int code, String message);
    }

    public static void verify(Listener listener) {
        String id = UUID.randomUUID().toString();
        listener.onSuccess("td-validate-" + id, "td-blackbox-" + id);
    }
}
