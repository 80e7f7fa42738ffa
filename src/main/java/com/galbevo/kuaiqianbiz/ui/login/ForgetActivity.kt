/*
 * Runs a password-reset screen where the user enters a phone number, requests an SMS code, then
 * submits that code with a new password typed twice. On creation it loads static resources; when
 * they arrive it stores three agreement entries and builds a consent line whose bracketed titles
 * open each agreement through the router. Requesting a code needs a valid number and the ticked
 * consent box, and a successful reply disables the code button and starts a countdown whose
 * disposable is kept in a field. Submitting validates locally, calls the reset endpoint and closes
 * the screen on success.
 */
package com.galbevo.kuaiqianbiz.ui.login

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.kuaiqianbiz.R
import base.core.BaseActivity
import base.net.ApiCallback
import base.net.RequestHelper
import base.util.AmountUtil
import base.util.CountdownHelper
import base.util.ToastUtil
import app.resource.AppStaticData
import app.resource.StaticResourceLoader
import app.resource.requestWithLifecycle
import app.network.ApiClient
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_forget.*

class ForgetActivity : BaseActivity() {

    // These entries stay null until the static resources arrive; the consent spans are attached
    // only after that, and each span's click does nothing while its entry is null.
    private var serviceAgreement: StaticCommonBean? = null
    private var authAgreement: StaticCommonBean? = null
    private var privacyPolicy: StaticCommonBean? = null
    // Handle to the running countdown, stored from onSubscribe and disposed either when the count
    // reaches 60 or in onDestroy.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492897)
        setToolbar(true, "")
        setStatusBar(2131099756, true)
        // The consent text is built later, inside the loader callback, once the agreement entries
        // exist.
        loadAgreementBeans()
    }

    private fun loadAgreementBeans() {
        StaticResourceLoader.loadStaticResources(object : StaticResourceLoader.ResourcesCallback {
            override fun onResourcesLoaded(globalData: AppStaticData) {
                privacyPolicy = globalData.kssUserPrivacy
                serviceAgreement = globalData.kssUserProtocol
                authAgreement = globalData.kqMerAuthPrivacy
                setupAgreementText()
            }
        })
    }

    private fun startCountdown() {
        CountdownHelper.start(1000, object : CountdownHelper.Callback {

            override fun onSubscribe(d: Disposable) {
                // Kept so onTick can stop the countdown at its end and onDestroy can release it.
                this@ForgetActivity.disposable = d
            }

            // after 60 ticks the countdown stops and the button can be pressed again
            override fun onTick(time: Long) {
                if (tvCode != null) {
                    // The label shows what is left of the count, so tick 15 shows 重新发送(45).
                    tvCode.text = "重新发送(${60 - time})"
                }

                // The stop happens only once onSubscribe has stored the handle; until then the
                // label keeps counting.
                if (time == 60L && disposable != null) {
                    tvCode.text = "重新发送"
                    disposable!!.dispose()
                    tvCode.isClickable = true
                }
            }
        })
    }

    fun onClick(v: View) {
        when (v.id) {
            // Clicks from any other view id are ignored.
            R.id.tvCode -> sendSmsCode()
            R.id.tvRegist -> submitResetPassword()
        }
    }

    private fun sendSmsCode() {
        val mobile = etPhone.text.toString().trim()
        if (!AmountUtil.isPhoneNumber(mobile)) {
            showMessage("手机号填写有误")
            return
        }
        // The phone number is checked before the consent box, so a bad number is reported first.
        if (!cvAgree.isChecked) {
            ToastUtil.showToast("请阅读并同意隐私政策")
            return
        }
        val map = HashMap<String, Any>()
        map["phone"] = mobile
        map["smsType"] = 200
        showLoading()
        val observable = ApiClient.getService()
            .sendSmsCode(RequestHelper.toRawBody(map))
        requestWithLifecycle(observable, this@ForgetActivity, object : ApiCallback<ResponseInfo<*>>(this) {
            override fun onNext(data: ResponseInfo<*>) {
                // The button is disabled only on a successful reply, and the countdown is what
                // makes it clickable again.
                if (data.isSuccessResult) {
                    tvCode.isClickable = false
                    startCountdown()
                    showMessage("短信发送成功")
                }
            }
        })
    }

    private fun setupAgreementText() {
        val logText = SpannableStringBuilder()
        // The span offsets below are end-exclusive character indices into this exact string; the
        // first 《 sits at index 7 and its 》 at 15, giving 7 to 16. Editing this text means
        // recomputing all three ranges.
        logText.append("我已阅读并同意《安达付隐私政策》、《安达付用户服务协议》、《用户授权协议》")
        // each span covers one bracketed agreement title
        logText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (privacyPolicy != null) {
                    ARouter.getInstance().build("/business/commonWeb")
                        .withString("path", privacyPolicy!!.resValue)
                        .withString("title", privacyPolicy!!.remark)
                        .navigation()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@ForgetActivity, 2131099805)
                // Each span recolours its title and removes the default link underline.
                ds.isUnderlineText = false
            }
        }, 7, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        logText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (serviceAgreement != null) {
                    ARouter.getInstance().build("/business/commonWeb")
                        .withString("path", serviceAgreement!!.resValue)
                        .withString("title", serviceAgreement!!.remark)
                        .navigation()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@ForgetActivity, 2131099805)
                ds.isUnderlineText = false
            }
        }, 17, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        logText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (authAgreement != null) {
                    ARouter.getInstance().build("/business/commonWeb")
                        .withString("path", authAgreement!!.resValue)
                        .withString("title", authAgreement!!.remark)
                        .navigation()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@ForgetActivity, 2131099805)
                ds.isUnderlineText = false
            }
        }, 29, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvLogTip.text = logText
        // Without LinkMovementMethod the clickable spans would not receive taps.
        tvLogTip.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun submitResetPassword() {
        // validateInput already shows the reason for a failure, so this returns silently.
        if (!validateInput()) {
            return
        }

        val map = HashMap<String, Any>()
        map["phone"] = etPhone.text.toString().trim()
        map["smsCode"] = etCode.text.toString().trim()
        // Values are trimmed the same way as in validateInput, so the request carries the values
        // that were checked.
        map["newPwd"] = etNewPwd.text.toString().trim()
        showLoading()
        val observable = ApiClient.getKssApi().resetPassword(RequestHelper.toRawBody(map))
        requestWithLifecycle(observable, this, object : ApiCallback<ResponseInfo<*>>(this@ForgetActivity) {
            override fun onNext(info: ResponseInfo<*>) {
                if (info.isSuccessResult) {
                    showMessage("修改成功")
                    // The screen closes only on success; any other reply leaves the filled form in
                    // place.
                    finish()
                }
            }
        })
    }

    private fun validateInput(): Boolean {
        val mobile = etPhone.text.toString().trim()
        if (!AmountUtil.isPhoneNumber(mobile)) {
            showMessage("手机号填写有误")
            return false
        }

        val code = etCode.text.toString().trim()
        // Checks run in order and stop at the first failure, so only one message is shown at a
        // time.
        if (TextUtils.isEmpty(code)) {
            showMessage("请填写验证码")
            return false
        }

        val password = etNewPwd.text.toString().trim()
        val len = password.length
        // Length is measured after trimming and the range is inclusive: 6 and 20 characters pass,
        // while 5 or 21 fail.
        if (len !in 6..20) {
            showMessage("密码长度应为6~20位")
            return false
        }

        val password2 = etNewPwdTwo.text.toString().trim()
        // Both fields are trimmed before comparing, so leading or trailing spaces never cause a
        // mismatch.
        if (password2 != password) {
            showMessage("两次输入密码不一致")
            return false
        }
        return true
    }

    override fun onDestroy() {
        // Disposing here stops ticks that would otherwise keep updating the button after the
        // activity is gone.
        disposable?.dispose()
        super.onDestroy()
    }
}
