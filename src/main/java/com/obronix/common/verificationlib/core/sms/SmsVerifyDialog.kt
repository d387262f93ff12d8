/*
 * Shows a dialog that cannot be cancelled, in which the user requests an SMS code for the phone in
 * the VerificationRequest, types it in and submits it for a recheck. The result goes to the
 * VerificationCallback. Tapping get-code starts a 60-second countdown and sends the code request,
 * and a successful response stores the request ID that verify later sends with the typed code. On
 * success a SuccessDialog appears before onSuccess and dismissal. One error code keeps the dialog
 * open, and every other failure reports onFailed and closes it.
 */
package com.obronix.common.verificationlib.core.sms

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.obronix.common.network.api.RspNvwaDefault
import com.obronix.common.verificationlib.R
import com.obronix.common.verificationlib.api.UiTheme
import com.obronix.common.verificationlib.api.VerificationCallback
import com.obronix.common.verificationlib.api.VerificationRequest
import com.obronix.common.verificationlib.base.util.WindowUtils
import com.obronix.common.verificationlib.base.widget.BaseDialog
import com.obronix.common.verificationlib.base.widget.SuccessDialog
import com.obronix.common.verificationlib.base.widget.TextWatcherBase
import com.obronix.common.verificationlib.base.widget.ViewClickListener
import com.obronix.common.verificationlib.core.net.NetWorkManager
import com.obronix.common.verificationlib.core.net.model.PhoneCheckParams
import com.obronix.common.verificationlib.core.net.model.RspPhoneCodeEntity

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class SmsVerifyDialog(
        private val verificationCallback: VerificationCallback,
        private val verificationRequest: VerificationRequest,
        private val theme: UiTheme,
        context: Context) : BaseDialog(context) {

    /**
     * This is kept so the ticking can stop when it reaches zero or when the dialog is dismissed.
     * It is null before the first countdown and again after one finishes.
     */
    private var countdownSubscription: Subscription? = null
    /**
     * This becomes true on the first get-code tap, whether or not the send succeeds, and
     * refreshVerifyButton requires it.
     */
    private var codeRequested = false
    /**
     * Only a successful send response replaces this value, and it becomes null if that response
     * has no result entity. verify sends whatever value it holds.
     */
    private var requestId : String?=""
    init {
        // With both flags off, the dialog closes only through dismiss, which the verify result
        // paths call.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // This passes true only for LIGHT.
        WindowUtils.setupWindow(this.window,theme === UiTheme.LIGHT)
    }
    /**
     * A running countdown is stopped first, so its ticks no longer update views of a closed
     * dialog.
     */
    override fun dismiss() {
        if (null != countdownSubscription && !countdownSubscription!!.isUnsubscribed) {
            countdownSubscription!!.unsubscribe()
        }
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nvwa_dialog_sms_verify)
        // applyTheme looks views up, so it must run after setContentView.
        applyTheme(theme)
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(view: View) {
                sendSmsCode()
                // The flag is set after sendSmsCode, but the verify button is not re-evaluated
                // here. It updates on the next text change in the code field.
                codeRequested = true
            }
        })
        findViewById<TextView>(R.id.tvVerify).setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(view: View) {
                verify()
            }
        })
        // should request sms-request-id firstly, so the verify is false
        findViewById<TextView>(R.id.tvVerify).isEnabled = false
        findViewById<EditText>(R.id.edtCode).addTextChangedListener(object : TextWatcherBase(){
            override fun afterTextChanged(s: Editable?) {
                refreshVerifyButton()
            }
        })
        // A fixed label is used when the request has no extra or no phone text.
        val phone = verificationRequest.extra?.phoneText ?: "unknown phone"
        findViewById<TextView>(R.id.tvCurrentPhone).setText(phone)
    }


    @SuppressLint("SetTextI18n")
    fun startCountdown() {
        val timeInSecond = 60L

        findViewById<TextView>(R.id.tvGetCode).setEnabled(false)
        // interval with zero delay emits 0, 1, 2 and so on once a second. The label reads 60s at
        // once and 59s a second later. At count 60 the countdown hits 0, the subscription is
        // dropped, and the button is re-enabled with its original label.
        countdownSubscription = Observable
                .interval(0L, 1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { count ->
                    val countdown = timeInSecond - count
                    if (countdown <= 0) {
                        if (null != countdownSubscription) countdownSubscription!!.unsubscribe()
                        countdownSubscription = null
                        findViewById<TextView>(R.id.tvGetCode).setEnabled(true)
                        findViewById<TextView>(R.id.tvGetCode).setText("获取验证码")
                    } else {
                        findViewById<TextView>(R.id.tvGetCode).setText(countdown.toString() + "s")
                        findViewById<TextView>(R.id.tvGetCode).setEnabled(false)
                    }
                }
    }
    fun sendSmsCode() {
        val encryptPhone = verificationRequest.extra?.encryptPhone
        val regin = verificationRequest.extra?.regin
        // The countdown starts before the request goes out, so the button stays disabled for the
        // full 60 seconds even if the send fails.
        startCountdown()

        // Only the result handling is moved to the main thread. Which thread the request runs on
        // is left to NetWorkManager.
        NetWorkManager.sendPhoneCode(encryptPhone, regin)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<RspNvwaDefault<RspPhoneCodeEntity>> {
                    if (!it.isSuccess) {
                        Toast.makeText(context, it.errorMessage, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "验证码已下发", Toast.LENGTH_SHORT).show()
                        requestId =it.resultEntity?.requestId
                    }
                }, ErrorPrinter)

    }
    /**
     * This runs on every edit of the code field. Untrimmed input counts here, so spaces alone
     * enable the button, while verify trims them and then returns early.
     */
    fun refreshVerifyButton() {
        val codeInput = findViewById<EditText>(R.id.edtCode).text?.toString()

        findViewById<TextView>(R.id.tvVerify)
                .setEnabled(!TextUtils.isEmpty(codeInput) && codeRequested)
    }
    fun verify() {
        val smsCodeInput = findViewById<EditText>(R.id.edtCode).text?.toString()?.trim()
        // Empty trimmed input ends here with no request and no callback.
        if (TextUtils.isEmpty(smsCodeInput)) return

        val uid = verificationRequest.uid
        val manner = verificationRequest.manner
        val eventType = verificationRequest.eventType
        val params = PhoneCheckParams()

        // The encrypted phone from the request extra is paired with the stored request ID and the
        // trimmed code.
        params.phone = verificationRequest.extra?.encryptPhone
        params.sms_code = smsCodeInput
        params.sms_request_id = requestId

        NetWorkManager.recheckWithSms(uid, manner, eventType, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isSuccess) {
                        // onSuccess and dismiss run inside the block handed to SuccessDialog, so
                        // they are tied to that dialog rather than to the response arriving.
                        SuccessDialog.show(context, theme) {
                            verificationCallback.onSuccess()
                            dismiss()
                        }
                    } else {
                        // Error code 610 only shows the message and keeps this dialog open for
                        // another try. Any other code passes the server's code and message to
                        // onFailed and closes the dialog.
                        if (it.errorCode == 610) {
                            Toast.makeText(context, it.errorMessage, Toast.LENGTH_SHORT).show()
                        } else {
                            verificationCallback.onFailed(it.errorCode, it.errorMessage)
                            dismiss()
                        }
                    }
                }, { err ->
                    ErrorPrinter.call(err)
                    // As the face check's dialog does when its recheck request errors.
                    verificationCallback.onFailed(-10000, "内部异常")
                    // An error emitted by the request observable is printed, reported as failure
                    // code -10000, and closes the dialog.
                    dismiss()
                })
    }
    /**
     * This uses its argument rather than the field, though onCreate passes the field. Button text
     * colors load as color state lists, so they can differ by view state such as enabled.
     */
    fun applyTheme(theme: UiTheme) {
        findViewById<RelativeLayout>(R.id.rootView).setBackgroundResource(theme.bgColorRes())
        findViewById<TextView>(R.id.tvTitle).setTextColor(ContextCompat.getColor(context!!, theme.titleColorRes()))
        findViewById<TextView>(R.id.tvTips).setTextColor(ContextCompat.getColor(context!!, theme.tipTextColorRes()))

        findViewById<TextView>(R.id.tvCurrentPhone).setTextColor(ContextCompat.getColor(context!!, theme.phoneTextColorRes()))

        findViewById<EditText>(R.id.edtCode).setBackgroundResource(theme.codeInputBgRes())
        findViewById<EditText>(R.id.edtCode).setTextColor(ContextCompat.getColor(context!!, theme.codeInputTextRes()))

        findViewById<TextView>(R.id.tvGetCode).setBackgroundResource(theme.btnBgRes())
        findViewById<TextView>(R.id.tvGetCode).setTextColor(ContextCompat.getColorStateList(context!!, theme.btnTextColorRes()))

        findViewById<TextView>(R.id.tvVerify).setBackgroundResource(theme.btnBgRes())
        findViewById<TextView>(R.id.tvVerify).setTextColor(ContextCompat.getColorStateList(context!!, theme.btnTextColorRes()))
    }
    /**
     * This is the shared error handler for the send request, and verify's error branch calls it
     * too. On a failed send it only prints the stack trace, so requestId stays unchanged and the
     * countdown keeps running.
     */
    private object ErrorPrinter : Action1<Throwable> {
        override fun call(err: Throwable?) {
            err!!.printStackTrace()
        }
    }
}
