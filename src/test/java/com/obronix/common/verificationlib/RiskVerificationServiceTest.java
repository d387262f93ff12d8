/*
 * Runs the risk verification service's SMS, face and slider flows inside a Robolectric host,
 * driving the real dialogs by typing into fields and clicking views. The final callback is
 * recorded in outcomes. Each test gets a fresh host whose service info carries the StandInServer
 * base URL before the service starts. Clicks are spaced by idling the main looper, and waits go
 * through until, which idles the host in 20 ms steps for at most five seconds and then asserts the
 * condition.
 */
package com.obronix.common.verificationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.verificationlib.api.CodeVerificationCallback;
import com.obronix.common.verificationlib.api.RiskVerificationService;
import com.obronix.common.verificationlib.api.VerificationCallback;
import com.obronix.common.verificationlib.api.VerifyManner;
import com.obronix.common.verificationlib.base.widget.SuccessDialog;
import com.obronix.common.verificationlib.core.net.NetWorkManager;
import com.obronix.common.verificationlib.core.net.model.SliderCheckParams;
import com.obronix.common.verificationlib.core.sms.SmsVerifyDialog;
import com.obronix.common.verificationlib.core.tecent.FaceVerifyDialog;

import example.Host;
import example.RiskVerificationExample;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RiskVerificationServiceTest {
    /** The stand-in's accepted code (standin.user.code's default). */
    private static final String CODE = "1234";

    private Host host;
    private RiskVerificationService service;
    /**
     * Each test instance gets its own list, so outcomes start empty. onFailed records the code and
     * message joined by a space, which is the form the failure assertions compare against.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final VerificationCallback callback = new VerificationCallback() {
        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onFailed(int code, String errorMsg) {
            outcomes.add(code + " " + errorMsg);
        }
    };

    @Before
    public void start() {
        host = Host.start();
        // Service info is given the backend base URL before RiskVerificationExample.start builds
        // the service.
        host.callAndWait("nvwa_serviceinfo", "init", Map.of("baseUrl", StandInServer.BASE_URL), 1000);
        service = RiskVerificationExample.start(host.app());
    }

    @Test
    public void smsSendsTheCodeChecksTheTypedOneAndReportsSuccessFromTheSuccessPage() {
        SmsVerifyDialog dialog = open(VerifyManner.SMS, SmsVerifyDialog.class);
        // The dialog is expected to show the bound phone number with its middle four digits
        // masked.
        assertEquals("138****8000", this.<TextView>view(dialog, R.id.tvCurrentPhone).getText().toString());
        TextView verify = view(dialog, R.id.tvVerify);
        // Typing the code before one has been requested must leave the verify button disabled;
        // after requestCode, the same text enables it.
        type(dialog, R.id.edtCode, CODE);
        assertFalse("no code requested yet", verify.isEnabled());
        requestCode(dialog);
        type(dialog, R.id.edtCode, CODE);
        assertTrue(verify.isEnabled());
        click(verify);
        // A correct code first opens the success dialog. outcomes stay empty until its confirm
        // button is clicked, after which the SMS dialog is closed as well.
        until(() -> shown(SuccessDialog.class) != null);
        assertEquals(Collections.emptyList(), outcomes);
        click(view(shown(SuccessDialog.class), R.id.tvConfirm));
        assertEquals(List.of("success"), outcomes);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wrongCodeAnswers610AndKeepsTheDialogOpenForAnotherTry() {
        SmsVerifyDialog dialog = open(VerifyManner.SMS, SmsVerifyDialog.class);
        requestCode(dialog);
        // A wrong code is answered with a toast, and the dialog stays open; the callback hears
        // nothing.
        submitCode(dialog, "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(Collections.emptyList(), outcomes);
    }

    @Test
    public void thirdWrongCodeFailsWithTheServersErrorAndCloses() {
        SmsVerifyDialog dialog = open(VerifyManner.SMS, SmsVerifyDialog.class);
        requestCode(dialog);
        submitCode(dialog, "000000");
        submitCode(dialog, "111111");
        // The third attempt is typed and clicked by hand and waited on through outcomes, because
        // the expected result is a 611 callback and a closed dialog.
        type(dialog, R.id.edtCode, "222222");
        click(view(dialog, R.id.tvVerify));
        until(() -> !outcomes.isEmpty());
        assertEquals(List.of("611 验证码错误次数过多，请重新获取"), outcomes);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void faceChecksTheIdGetsATicketRunsTheFaceSdkAndReportsSuccessFromTheSuccessPage() {
        FaceVerifyDialog dialog = open(VerifyManner.TENCENT_FACE, FaceVerifyDialog.class);
        type(dialog, R.id.edtName, "张三");
        // This ID number is expected to pass the dialog's check, unlike the next test's number,
        // which differs only in its last character.
        type(dialog, R.id.edtIdNum, "11010519491231002x");
        click(view(dialog, R.id.tvGotoVerify));
        until(() -> shown(SuccessDialog.class) != null);
        assertFalse(dialog.isShowing());
        click(view(shown(SuccessDialog.class), R.id.tvConfirm));
        assertEquals(List.of("success"), outcomes);
    }

    @Test
    public void invalidIdNumberIsToldInTheDialogAndNothingIsSent() {
        FaceVerifyDialog dialog = open(VerifyManner.TENCENT_FACE, FaceVerifyDialog.class);
        type(dialog, R.id.edtName, "张三");
        // The rejected number produces the dialog's own tip as a toast. The dialog remains the
        // only one shown, and nothing reaches the callback.
        type(dialog, R.id.edtIdNum, "110105194912310021");
        click(view(dialog, R.id.tvGotoVerify));
        host.idle(300);
        assertEquals(host.app().getString(R.string.risk_verify_enter_correct_id_num_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(Collections.emptyList(), outcomes);
    }

    @Test
    public void sliderRunsTheCaptchaAndTheBackendAcceptsItsAnswerOnce() {
        // The slider flow needs no dialog interaction: it ends in success and leaves no dialog
        // shown.
        RiskVerificationExample.verify(service, host.activity(), VerifyManner.SLIDER, callback);
        until(() -> !outcomes.isEmpty());
        assertEquals(List.of("success"), outcomes);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sliderRecheckWithAnAnswerTheCaptchaNeverGaveIsRefused() {
        SliderCheckParams params = new SliderCheckParams();
        params.validate_token = "td-validate-made-up";
        params.black_box = "td-blackbox-made-up";
        // The recheck is called directly with tokens the captcha never issued, blocking for the
        // first response, which must fail with error code 630.
        RspNvwaDefault<Object> rsp = NetWorkManager.recheckWithSlider(1001, VerifyManner.SLIDER, 3, params).toBlocking().first();
        assertFalse(rsp.isSuccess);
        assertEquals(630, rsp.errorCode);
    }

    @Test
    public void verifyCodeAnswersTheCaptchasTokenAndTheTongDunAppName() {
        // outcomes is read right after verifyCode with no idling, so the callback is expected
        // before verifyCode returns. It records whether the token carries the td-validate- prefix,
        // together with the app key.
        service.verifyCode(host.activity(), new CodeVerificationCallback() {
            @Override
            public void onSuccess(String token, String appkey) {
                outcomes.add(token.startsWith("td-validate-") + " " + appkey);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                outcomes.add(code + " " + errorMsg);
            }
        });
        assertEquals(List.of("true nvwa_android"), outcomes);
    }

    /**
     * Starts a flow, idles 10 ms, and returns the newest showing dialog of the given type, failing
     * the test if there is none.
     */
    private <T extends Dialog> T open(String manner, Class<T> type) {
        RiskVerificationExample.verify(service, host.activity(), manner, callback);
        host.idle(10);
        T dialog = shown(type);
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Later code submissions are checked only after this toast confirms that a code was requested.
     */
    private void requestCode(SmsVerifyDialog dialog) {
        click(view(dialog, R.id.tvGetCode));
        until(() -> "验证码已下发".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the code, verifies and waits for the server's answer (a toast, as the dialog stays open). */
    private void submitCode(SmsVerifyDialog dialog, String code) {
        // The toast count is taken before typing, so the wait ends only on a new toast or once the
        // success dialog shows.
        int toasts = ShadowToast.shownToastCount();
        type(dialog, R.id.edtCode, code);
        click(view(dialog, R.id.tvVerify));
        until(() -> ShadowToast.shownToastCount() > toasts || shown(SuccessDialog.class) != null);
    }

    private void type(Dialog dialog, int id, String text) {
        this.<EditText>view(dialog, id).setText(text);
    }

    private <V extends View> V view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** The dialogs take one tap per half second of the clock, which only the looper's idling moves. */
    private void click(View view) {
        // Moving looper time by 500 ms before each tap clears the half-second gate, so
        // back-to-back clicks are not dropped. performClick returns true only when a click
        // listener ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        host.idle(10);
        assertTrue(view.performClick());
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from the most recently shown dialog backwards so the newest instance wins,
        // skipping dialogs that have since been dismissed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    private void until(BooleanSupplier done) {
        // The five-second deadline is measured in wall-clock time while the host idles 20 ms per
        // round; the final assert turns a timeout into a test failure.
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            host.idle(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
