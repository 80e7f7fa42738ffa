/*
 * Binds a credit card in three steps: a card photo upload triggers OCR that fills in the card
 * number, an apply request either finishes at once or opens a verify-code popup with a countdown,
 * and submitting that code confirms the signing. The upload callback sets cardImagePath, the apply
 * response sets signFlowNo, and the confirm request sends both back. Confirming therefore only
 * works after a successful apply. Static resources arrive through a callback and fill the
 * agreement and card-tip entries that the links open.
 */
package com.galbevo.auth.ui.bindcard

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import app.auth.net.ApiHolder
import app.auth.popup.BindCardPopup
import app.resource.AppStaticData
import app.resource.StaticResourceLoader
import app.resource.requestWithLifecycle
import app.business.widget.upload.PhotoUploadCallback
import base.core.BaseActivity
import base.net.ApiCallback
import base.net.RequestHelper
import base.util.ToastUtil
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.auth.R
import com.galbevo.auth.entity.BankCardResult
import com.galbevo.auth.entity.BindCardApply
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.commonbusiness.entity.UploadImgBackBean
import kotlinx.android.synthetic.main.auth_activity_add_bind_sign.*

/**
 * 信用卡绑卡签约
 * */
class AddBindSignActivity : BaseActivity() {

    // Set only when a photo upload succeeds and never cleared; validateInputs blocks apply while
    // it is null or empty, and both requests send it as an empty string when null.
    private var cardImagePath: String? = null
    // Stays null until creditCardApply returns a scene other than "1"; submitBindSign sends it as
    // an empty string if it is still null.
    private var signFlowNo: String? = null
    private var bankCardResult: BankCardResult? = null
    // Both beans stay null until the static resources callback runs, so taps made before then act
    // on null values.
    private var cardTipBean: StaticCommonBean? = null
    private var agreementBean: StaticCommonBean? = null
    // Created once in initViews and shared by applyBindCard, which shows it and starts the
    // countdown, and submitBindSign, which reads the entered code.
    private var verifyCodeView: BindCardPopup? = null

    fun initViews() {
        // Assigning flags replaces all paint flags, so anti-aliasing is switched back on in the
        // next line.
        tvLook.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvLook.paint.isAntiAlias = true

        StaticResourceLoader.loadStaticResources(object : StaticResourceLoader.ResourcesCallback {
            override fun onResourcesLoaded(resources: AppStaticData) {
                cardTipBean = resources.kssSupportBankSign
                agreementBean = resources.kssBankSignProtocol
                // Rebuilds the agreement text now that agreementBean has a remark to show.
                initAgreementText()
            }
        })

        verifyCodeView = BindCardPopup(this@AddBindSignActivity)
        // One listener serves both popup buttons, telling them apart by view id.
        verifyCodeView?.setSubmitListener(View.OnClickListener { v ->
            when (v.id) {
                R.id.tvBindSubmit -> submitBindSign()
                R.id.tvBindTime -> {
                    // Taps on the resend button during a running countdown are dropped, so no
                    // second apply request is sent until it ends.
                    if (verifyCodeView?.isCounting() == true) {
                        return@OnClickListener
                    }
                    applyBindCard()
                }
            }
        })

        // An upload failure does nothing, so cardImagePath keeps any earlier successful path.
        bankCardView.controller.setUploadListener(object : PhotoUploadCallback.Listener {
            override fun onUploadFailed() {}
            override fun onUploadSuccess(bean: UploadImgBackBean) {
                cardImagePath = bean.filepath
                recognizeBankCard(bean.filepath)
            }
        })
        // Builds the agreement text with whatever agreementBean holds at this moment; the
        // resources callback builds it again later.
        initAgreementText()
    }

    /**提交绑卡签约
     * */
    private fun submitBindSign() {
        // 校验验证码
        if (verifyCodeView?.getCode().isNullOrEmpty()) {
            // Only the code is checked here; the card fields are read again as they stand now and
            // are not re-validated.
            showMsg("请输入验证码")
            return
        }

        val params = hashMapOf<String, Any>().apply {
            put("signFlowNo", signFlowNo.orEmpty())
            put("verifyCode", verifyCodeView?.getCode() ?: "")
            put("mobileNo", etBankCardPhone.text.toString().trim())
            put("expDt", etBankCardTime.text.toString().trim())
            put("cvv", etBankCardCode.text.toString().trim())
            put("cardImg", cardImagePath.orEmpty())
            put("cardNo", etBankCardNo.text.toString().trim())
        }

        showLoading()
        ApiHolder.getService().creditCardAuthConfirm(RequestHelper.mapToRawBody(params)).requestWithLifecycle(this,
            object : ApiCallback<ResponseInfo<BindCardApply>>(this) {
                override fun onNext(t: ResponseInfo<BindCardApply>) {
                    t.apply {
                        // Only the success branch is handled here; on success the caller receives
                        // RESULT_OK and this screen closes.
                        if (isSuccessResult()) {
                            setResult(Activity.RESULT_OK)
                            showMsg("签约成功")
                            finish()
                        }
                    }
                }
            })
    }

    /** 识别卡图片
     * */
    private fun recognizeBankCard(filepath: String) {
        val params = hashMapOf<String, Any>().apply {
            put("filepath", filepath)
        }

        showLoadingMsg("识别中")
        ApiHolder.getService().ocrBankCard(RequestHelper.mapToRawBody(params)).requestWithLifecycle(this,
            object : ApiCallback<ResponseInfo<BankCardResult>>(this) {
                override fun onNext(t: ResponseInfo<BankCardResult>) {
                    t.apply {
                        if (isSuccessResult()) {
                            // Only the card number is copied into the form, and the user can still
                            // edit it before applying.
                            bankCardResult = data
                            etBankCardNo.setText(data.bankcardNo)
                        }
                    }
                }
            })
    }

    /**
     * 设置协议文本
     */
    private fun initAgreementText() {
        // Built again once the static resources arrive; the click handler reads agreementBean at tap
        // time.
        val agreementStr = """
                我已阅读并同意:《${agreementBean?.remark}》
            """.trimIndent()

        // The span starts at index 8 because "我已阅读并同意:" is 8 characters (0–7), so for a remark "X"
        // the clickable range covers "《X》" up to the end; trimIndent already removed the
        // surrounding blank lines and indent.
        val ssb = SpannableStringBuilder().apply {
            append(agreementStr)
            // 绑定协议点击事件，从《开始可点击
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // agreementBean is read at tap time, so a tap before resources load does
                    // nothing.
                    agreementBean?.let { entity ->
                        ARouter.getInstance().build("/business/commonWeb").run {
                            withString("path", entity.resValue)
                            withString("title", entity.remark)
                            navigation()
                        }
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Uses the theme colour and turns off the underline that ClickableSpan draws
                    // by default.
                    ds.color = ContextCompat.getColor(this@AddBindSignActivity, R.color.common_theme_color)
                    ds.isUnderlineText = false
                }
            }, 8, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        tvLogTip.text = ssb
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        tvLogTip.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 申请绑卡
     */
    private fun applyBindCard() {
        // Nothing is sent unless every field and the agreement checkbox pass.
        if (!validateInputs()) return

        val params = hashMapOf<String, Any>().apply {
            put("cardImg", cardImagePath.orEmpty())
            put("cardNo", etBankCardNo.text.toString().trim())
            put("mobileNo", etBankCardPhone.text.toString().trim())
            put("expDt", etBankCardTime.text.toString().trim())
            put("cvv", etBankCardCode.text.toString().trim())
        }

        showLoading()
        ApiHolder.getService().creditCardApply(RequestHelper.mapToRawBody(params)).requestWithLifecycle(this,
            object : ApiCallback<ResponseInfo<BindCardApply>>(this) {
                override fun onNext(t: ResponseInfo<BindCardApply>) {
                    t.apply {
                        if (isSuccessResult()) {
                            // Scene "1" ends the flow with the server's reuse message and no code
                            // step; any other scene stores the flow number and goes to code entry.
                            if (data.scene == "1") {
                                setResult(Activity.RESULT_OK)
                                showMsg(data.reuseMsg.toString())
                                finish()
                            } else {
                                signFlowNo = data.signFlowNo
                                // When resending from the open popup it is already showing, so
                                // only the countdown restarts.
                                if (verifyCodeView?.isShowing == false) {
                                    verifyCodeView?.showPopupWindow()
                                }
                                verifyCodeView?.startCountdown()
                            }
                        }
                    }
                }
            })
    }

    /**
     * 输入校验
     */
    private fun validateInputs(): Boolean {
        // Checks run in order, and only the first failing one shows a message; for example, with a
        // photo but no card number, only "未填写信用卡号" appears.
        if (cardImagePath.isNullOrEmpty()) {
            showMsg("未上传信用卡图片")
            return false
        }
        if (etBankCardNo.text.toString().isEmpty()) {
            showMsg("未填写信用卡号")
            return false
        }
        if (etBankCardTime.text.toString().isEmpty()) {
            showMsg("请输入卡有效期（年/月）")
            return false
        }
        if (etBankCardCode.text.toString().isEmpty()) {
            showMsg("请输入信用卡背面后三位数字")
            return false
        }
        if (etBankCardPhone.text.toString().isEmpty()) {
            showMsg("请输入绑定该卡的手机号")
            return false
        }
        // The agreement checkbox is checked last, and its message goes through ToastUtil instead
        // of showMsg.
        if (!cvAgree.isChecked) {
            ToastUtil.show("请阅读并同意隐私政策")
            return false
        }
        return true
    }

    fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvLook -> {
                ARouter.getInstance().build("/business/commonWeb").run {
                    // cardTipBean fields pass through as null if resources have not loaded yet.
                    withString("path", cardTipBean?.resValue)
                    withString("title", cardTipBean?.resName)
                    withBoolean("isDirect", false)
                    navigation()
                }
            }

            // Calls the same apply path as the popup's resend button, including validation.
            R.id.tvApply -> applyBindCard()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because it reads the synthetic view references.
        setContentView(R.layout.auth_activity_add_bind_sign)
        initStatusBar(R.color.common_bg_white, true)
        initTitle(true, "")
        initViews()
    }
}
