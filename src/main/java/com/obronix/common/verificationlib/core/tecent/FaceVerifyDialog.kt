/*
 * Collects a name and ID number in a themed dialog, checks them locally, and then runs a two-stage
 * face check with the server and the WbCloudFaceVerify SDK. A tap on the submit button validates
 * the input, RSA-encrypts the ID number and asks NetWorkManager.getFaceInfo for the face session
 * data. On success that data feeds initSdk, whose login callback starts the face scan; the scan's
 * result callback then posts liveRate, similarity and the optional video and photo to
 * NetWorkManager.recheckWithFace. The caller learns the outcome only through verificationCallback,
 * and the dialog dismisses itself once the recheck answers. The progressDialog field is shared
 * across these asynchronous steps, and the uiTheme chosen at construction sets both the dialog
 * colours and the SDK colour mode.
 */
package com.obronix.common.verificationlib.core.tecent

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.quavatro.ingkee.logger.IKLog
import com.obronix.common.verificationlib.R
import com.obronix.common.verificationlib.api.UiTheme
import com.obronix.common.verificationlib.api.VerificationCallback
import com.obronix.common.verificationlib.api.VerificationRequest
import com.obronix.common.verificationlib.base.widget.BaseDialog
import com.obronix.common.verificationlib.base.widget.SuccessDialog
import com.obronix.common.verificationlib.base.widget.ViewClickListener
import com.obronix.common.verificationlib.core.base.RsaEncryptor
import com.obronix.common.verificationlib.core.net.NetWorkManager
import com.obronix.common.verificationlib.core.net.model.FaceCheckParams
import com.obronix.common.verificationlib.core.net.model.RspFaceInfoEntity
import com.obronix.common.verificationlib.core.utils.IdCardValidator
import com.obronix.common.verificationlib.core.utils.StatusBarUtils
import com.obronix.common.verificationlib.core.utils.ThemeConfig
import com.webank.facelight.api.FaceVerifyConfig
import com.webank.facelight.api.WbCloudFaceVerifySdk
import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener
import com.webank.facelight.api.result.WbFaceError
import com.webank.facelight.api.result.WbFaceVerifyResult
import com.webank.facelight.process.FaceVerifyStatus
import rx.android.schedulers.AndroidSchedulers

/**
 * 【腾讯】实名核身弹窗
 */
class FaceVerifyDialog(
    context: Context,
    private val appId: String,
    private val keyLicence: String,
    private val verificationRequest: VerificationRequest,
    private val verificationCallback: VerificationCallback,
    private val uiTheme: UiTheme
) : BaseDialog(context) {

    /**
     * Holds the options copied into the SDK bundle in startCloudFaceService; only colorMode is set
     * in this class, and every other option keeps ThemeConfig's own default.
     */
    private val themeConfig = ThemeConfig()
    /**
     * Created on the first showProgress call and then reused, so one spinner instance serves every
     * submission made from this dialog.
     */
    private var progressDialog: ProgressDialog? = null

    init {
        // LIGHT maps to "white" and every other UiTheme value maps to "black"; this string is
        // later sent to the SDK as the "colorMode" bundle entry.
        themeConfig.colorMode =
            if (uiTheme == UiTheme.LIGHT) "white" else "black"

        // Runs in init, before onCreate, so the status bar mode is already set when the content is
        // inflated.
        StatusBarUtils.setLightMode(window, uiTheme == UiTheme.LIGHT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nvwa_dialog_tencent_face_verify)
        // Must follow setContentView, because initViews and applyTheme look up views that exist
        // only once the layout is inflated.
        initViews()
    }

    //返回键
    override fun onBackPressed() {
    }

    /**
     * Unwraps at most one ContextWrapper layer; if neither the dialog's context nor its base
     * context is an Activity, the final cast throws ClassCastException. The progress dialog and
     * both SDK calls take their Activity from here.
     */
    private fun getActivity(): Activity {
        var context = context
        if (context !is Activity && context is ContextWrapper) {
            context = context.baseContext
        }
        return context as Activity
    }

    /**
     * Does nothing if showProgress has never run; the success path reaches this more than once for
     * the same spinner.
     */
    private fun dismissProgress() {
        progressDialog?.dismiss()
    }


    private fun initViews() {
        applyTheme(uiTheme)
        // ViewClickListener takes one tap per half second, so repeated taps do not start several
        // concurrent submissions.
        findViewById<TextView>(R.id.tvGotoVerify).setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(view: View) {
                submitVerification()
            }
        })
    }

    /**
     * Checks run in the order name, ID number, then ID format; each failure shows a toast and
     * returns before the spinner appears or any network call is made.
     */
    private fun submitVerification() {
        val name = findViewById<EditText>(R.id.edtName).text.toString().trim()
        var idNum =
            findViewById<EditText>(R.id.edtIdNum).text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, R.string.risk_verify_enter_name_tips, Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(idNum)) {
            Toast.makeText(context, R.string.risk_verify_enter_id_num_tips, Toast.LENGTH_SHORT)
                .show()
            return
        }
        //去掉之前x 和 X 混用的问题
        if (idNum.contains("x")) {
            // Only the lowercase letter is changed, so an input ending in "123x" becomes "123X"
            // before validation, encryption and both server calls, and the same ID typed either
            // way yields one string.
            idNum = idNum.replace('x', 'X')
        }
        if (!IdCardValidator.isValid(idNum)) {
            Toast.makeText(
                context,
                R.string.risk_verify_enter_correct_id_num_tips,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The encrypted value, not the plain ID, is what later reaches LoginCallback and then
        // FaceCheckParams.idNo, so the recheck receives the same ciphertext as getFaceInfo.
        val rsaIdNum = RsaEncryptor.encrypt(context, idNum)
        showProgress()
        // Results are moved to the main thread before the handlers run, since those handlers show
        // toasts and start the SDK from the Activity.
        NetWorkManager.getFaceInfo(
            verificationRequest.uid, verificationRequest.sid, rsaIdNum, name
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.isSuccess) {
                        val entity = it.resultEntity
                        if (entity != null) {
                            // GRADE is the fixed mode here; appId and keyLicence come from the
                            // constructor, while faceid, orderNo, version, nonceRandom and sign
                            // come from the server entity.
                            startCloudFaceService(
                                FaceVerifyStatus.Mode.GRADE,
                                appId,
                                keyLicence,
                                entity,
                                rsaIdNum, name
                            )
                        } else {
                            Toast.makeText(context, "服务数据异常", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(context, it.errorMessage, Toast.LENGTH_SHORT).show()
                    }

                    // Runs once startCloudFaceService has only requested initSdk, so the spinner
                    // is already gone while the SDK logs in; onLoginSuccess calls dismissProgress
                    // again.
                    dismissProgress()
                },
                {
                    // Any error emitted by the getFaceInfo stream lands here; the form stays open,
                    // so the user can tap submit again.
                    it.printStackTrace()
                    Toast.makeText(context, "内部异常", Toast.LENGTH_SHORT).show()
                    dismissProgress()
                }
            )
    }

    private fun showProgress() {
        if (progressDialog == null) {
            // Built on the host Activity found by getActivity rather than on the dialog's own
            // context.
            progressDialog = ProgressDialog(getActivity())
            progressDialog?.setMessage("加载中...")
            progressDialog?.isIndeterminate = true
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.setCancelable(true)
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            // This later call replaces the setCancelable(true) two lines above, so the back key
            // does not cancel the spinner, and setCanceledOnTouchOutside(false) already blocks
            // outside taps.
            progressDialog?.setCancelable(false)
        }
        progressDialog?.show()
    }


    /**
     * Every colour and background comes from the UiTheme methods. Both EditTexts use the same
     * colour for their text and hint, and the button takes a ColorStateList so its text colour can
     * follow its state.
     */
    private fun applyTheme(theme: UiTheme) {
        findViewById<RelativeLayout>(R.id.rootView).setBackgroundResource(theme.bgColorRes())

        findViewById<TextView>(R.id.tvTitle).setTextColor(ContextCompat.getColor(context, theme.titleColorRes()))
        findViewById<TextView>(R.id.tvTips).setTextColor(ContextCompat.getColor(context, theme.tipTextColorRes()))

        findViewById<TextView>(R.id.tvNameDesc).setTextColor(ContextCompat.getColor(context, theme.tipTextColorRes()))
        findViewById<EditText>(R.id.edtName).setBackgroundResource(theme.codeInputBgRes())
        findViewById<EditText>(R.id.edtName).setTextColor(ContextCompat.getColor(context, theme.codeInputTextRes()))
        findViewById<EditText>(R.id.edtName).setHintTextColor(ContextCompat.getColor(context, theme.codeInputTextRes()))

        findViewById<TextView>(R.id.tvIdCardDesc).setTextColor(ContextCompat.getColor(context, theme.tipTextColorRes()))
        findViewById<EditText>(R.id.edtIdNum).setBackgroundResource(theme.codeInputBgRes())
        findViewById<EditText>(R.id.edtIdNum).setTextColor(ContextCompat.getColor(context, theme.codeInputTextRes()))
        findViewById<EditText>(R.id.edtIdNum).setHintTextColor(ContextCompat.getColor(context, theme.codeInputTextRes()))

        findViewById<TextView>(R.id.tvGotoVerify).setBackgroundResource(theme.btnBgRes())
        findViewById<TextView>(R.id.tvGotoVerify).setTextColor(ContextCompat.getColorStateList(context, theme.btnTextColorRes()))
    }


    /**
     * 启动刷脸服务
     *
     * @param mode  启动模式：平台提供多种认证模式，可根据业务同学使用
     * @param appId 注册的腾讯appid
     * @param keyLicence 腾讯lincense
     * @param entity   [RspFaceInfoEntity]
     */
    private fun startCloudFaceService(
        mode: FaceVerifyStatus.Mode,
        appId: String,
        keyLicence: String,
        entity: RspFaceInfoEntity, idNo: String, name: String
    ) {
        IKLog.d("Nvwa_Verification", "openCloudFaceService")
        val bundle = Bundle()
        // Argument order follows the SDK constructor; the request uid is turned into a string and
        // passed between nonceRandom and sign.
        val inputData = WbCloudFaceVerifySdk.InputData(
            entity.faceid,
            entity.orderNo,
            appId,
            entity.version,
            entity.nonceRandom,
            verificationRequest.uid.toString(),
            entity.sign,
            mode,
            keyLicence
        )
        // These keys are the names under which initSdk receives the options; "inputData" carries
        // the session built above as a Serializable.
        bundle.putSerializable("inputData", inputData)
        bundle.putBoolean("showSuccessPage", themeConfig.showSuccessPage)
        bundle.putBoolean("showFailPage", themeConfig.showFailPage)
        bundle.putString("colorMode", themeConfig.colorMode)
        bundle.putBoolean("videoUpload", themeConfig.videoUpload)
        bundle.putBoolean("isIpv6", themeConfig.isIpv6)
        bundle.putBoolean(
            "enableCloseEyes",
            themeConfig.enableCloseEyes
        )
        bundle.putBoolean("playVoice", themeConfig.playVoice) //语音开启
        bundle.putString(
            "compareType",
            themeConfig.compareType
        )
        // Logging is set before initSdk so that it also covers the login step.
        FaceVerifyConfig.getInstance().enableLog(themeConfig.logEnabled)
        IKLog.d("Nvwa_Verification", "WbCloudFaceVerifySdk initSdk")
        // initSdk answers asynchronously through LoginCallback, which carries the entity, the
        // encrypted ID and the name forward to the result stage.
        WbCloudFaceVerifySdk.getInstance().initSdk(getActivity(), bundle, LoginCallback(entity, idNo, name))
    }

    /**
     * Declared as an inner class so it can reach the dialog's getActivity, dismissProgress,
     * themeConfig and checkVerifyResult directly.
     */
    internal inner class LoginCallback(
        private val entity: RspFaceInfoEntity,
        private val idNo: String,
        private val name: String
    ) : WbCloudFaceVerifyLoginListener {

        override fun onLoginSuccess() {
            IKLog.i("Nvwa_Verification", "onLoginSuccess")
            // The face scan starts only after login succeeds, and startWbFaceVerifySdk reports
            // back through a new VerifyResultCallback.
            dismissProgress()
            // 开始刷脸
            WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(getActivity(), VerifyResultCallback())

        }

        /**
         * On failure the dialog stays open and verificationCallback is not called, so the user can
         * correct the input and submit again.
         */
        override fun onLoginFailed(error: WbFaceError?) {
            IKLog.i("Nvwa_Verification", "onLoginFailed!")
            if (error != null) {
                IKLog.d(
                    "Nvwa_Verification",
                    "腾讯活体核身失败！domain=" + error.domain + " ;code= " + error.code + " ;desc=" + error.desc
                            + ";reason=" + error.reason)
                // An error in the "WBFaceErrorDomainParams" domain gets the parameter message, and
                // any other domain gets the generic login-failure message; both end with the SDK's
                // desc.
                val text =
                    if (error.domain == "WBFaceErrorDomainParams")
                        "传入参数有误！" + error.desc
                    else
                        "登录刷脸sdk失败！" + error.desc
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            } else {
                IKLog.e("Nvwa_Verification", "腾讯活体检测失败，sdk返回error为空！")
            }
        }

        /**
         * Nested inside LoginCallback so that the captured entity, idNo and name are in scope when
         * checkVerifyResult is called.
         */
        inner class VerifyResultCallback : WbCloudFaceVerifyResultListener {
            override fun onFinish(result: WbFaceVerifyResult?) {
                if (result != null) {

                    // Only a successful result goes on to the server recheck. A failed or null
                    // result is only logged or shown as a toast, leaves the dialog open and never
                    // reaches verificationCallback.
                    if (result.isSuccess) {
                        IKLog.d(
                            "Nvwa_Verification",
                            "刷脸成功! liveRate=" + result.liveRate
                                    + "; similarity=" + result.similarity
                        )
                        var video: String? = null
                        var photo: String? = null
                        // Without a simple-mode result, video and photo stay null and go into
                        // FaceCheckParams as null.
                        val simpleResult = result.simpleModeResult
                        if (simpleResult != null) {
                            video = simpleResult.userVideoString
                            photo = simpleResult.userImageString
                        }
                        checkVerifyResult(
                            entity,
                            idNo,
                            name,
                            result.liveRate,
                            result.similarity,
                            video,
                            photo
                        )
                    } else {
                        val error = result.error
                        if (error != null) {
                            IKLog.d(
                                "Nvwa_Verification",
                                "刷脸失败！domain=" + error.domain + " ;code= " + error.code
                                        + " ;desc=" + error.desc + ";reason=" + error.reason
                            )
                            // The compare-server domain only adds a log line with the scores; it
                            // does not change what the user sees.
                            if (error.domain == ERROR_DOMAIN_COMPARE_TAG) {
                                IKLog.d(
                                    "Nvwa_Verification",
                                    "对比失败，liveRate=" + result.liveRate
                                            + "; similarity=" + result.similarity
                                )
                            }
                            // Whether this toast appears depends on themeConfig.showFailPage.
                            if (!themeConfig.showFailPage) {
                                Toast.makeText(
                                    getActivity(),
                                    "刷脸失败!" + error.desc,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            IKLog.e("Nvwa_Verification", "sdk返回error为空！")
                        }
                    }
                } else {
                    IKLog.e("Nvwa_Verification", "sdk返回结果为空！")
                }
            }
        }
    }

    /**
     * Builds FaceCheckParams from the session entity plus the scan scores and sends them to
     * recheckWithFace along with the request's uid, manner and eventType; the answer decides
     * whether the caller hears onSuccess or onFailed.
     */
    private fun checkVerifyResult(
        entity: RspFaceInfoEntity,
        idNo: String,
        name: String,
        liveRate: String,
        similarity: String,
        video: String?,
        photo: String?
    ) {


        if (verificationCallback == null || verificationRequest == null) {
            return
        }

        val params = FaceCheckParams()
        // bizSeqNo and orderNo both come from the getFaceInfo entity, which ties the recheck to
        // that face session.
        params.bizSeqNo = entity.bizSeqNo
        params.orderNo = entity.orderNo
        params.idNo = idNo
        params.name = name
        params.liveRate = liveRate
        params.similarity = similarity
        params.video = video
        params.photo = photo

        NetWorkManager.recheckWithFace(verificationRequest.uid, verificationRequest.manner,
            verificationRequest.eventType, params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                    verificationCallback?.let { callback ->
                        if (it.isSuccess) {

                            // onSuccess is passed to SuccessDialog.show as its lambda rather than
                            // called here, while the failure branch reports onFailed at once.
                            SuccessDialog.show(context, uiTheme) {
                                verificationCallback.onSuccess()
                            }
                        } else {

                            callback.onFailed(it.errorCode, it.errorMessage)
                        }
                    }
                    // The spinner and this dialog are dismissed on either outcome, so after a
                    // recheck the form is gone even when verification failed.
                    dismissProgress()
                    dismiss()
                },
                {

                    it.printStackTrace()
                    dismiss()
                    dismissProgress()
                    // The failure code is -1000 * 10, which is -10000, reported with the same
                    // "内部异常" text that the first request shows in its error toast.
                    verificationCallback?.onFailed(-1000 * 10, "内部异常")
                })
    }

    companion object {
        /**
         * Compared with WbFaceError.domain in VerifyResultCallback, where a match only adds the
         * extra score log.
         */
        private const val ERROR_DOMAIN_COMPARE_TAG = "WBFaceErrorDomainCompareServer"
    }

}
