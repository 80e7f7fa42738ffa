/*
 * Lets a user sign in with a phone number and a texted code. Taps on the screen reach onClick,
 * which either sends the code request and starts a resend countdown, or validates the input and
 * posts the login request. The login reply goes to LoginObserver, which on success passes the
 * result list to saveLoginResults; that method writes per-brand and primary session values through
 * SpUtil and opens the main screen. The agreement links are built once in initView, but the
 * documents they open arrive later from StaticResourceLoader into four fields that the spans and
 * the observer read at tap time. The countdown subscription is kept in disposable so that
 * onDestroy can stop it.
 */
package com.galbevo.kuaiqianbiz.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbusiness.entity.LoginResult
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.kuaiqianbiz.R
import kotlinx.android.synthetic.main.activity_code_login.*
import base.AppConfig
import base.net.ApiCallback
import base.net.RequestHelper
import base.core.BaseActivity
import base.core.RequestBinder
import base.util.AmountUtil
import base.util.AppInfoUtil
import base.util.CountdownHelper
import base.util.SpUtil
import base.util.ToastUtil
import app.resource.AppStaticData
import app.resource.StaticResourceLoader
import app.resource.requestWithLifecycle
import app.network.ApiClient
import base.ui.LoginPresenter
import base.ui.DebugPanel

/**
 * 验证码登录页面
 *
 * 功能：
 * - 手机号 + 验证码登录
 * - 发送验证码（带倒计时）
 * - 隐私协议勾选
 * - Debug 模式下显示版本信息和调试面板
 */
class CodeLoginActivity : BaseActivity() {

    // ==================== 属性 ====================
    private var disposable: io.reactivex.disposables.Disposable? = null
    /**
     * Created only in debug builds, where tapping the logo shows it; in other builds it stays null
     * and the safe call does nothing.
     */
    private var debugPanel: DebugPanel? = null
    /**
     * Filled by the static-resource callback in initView with data.kssUserPrivacy and opened by
     * the first agreement span. Until that callback runs, this field and the next three are null,
     * and their links or dialogs are skipped.
     */
    private var userAgreementBean: StaticCommonBean? = null
    /**
     * Holds data.kssUserProtocol and is opened by the second agreement span.
     */
    private var privacyBean: StaticCommonBean? = null
    /**
     * Holds data.kqMerAuthPrivacy and is opened by the third agreement span.
     */
    private var serviceBean: StaticCommonBean? = null
    /**
     * Holds data.consumerPhone and is read only by LoginObserver, to choose between a dialog and a
     * plain toast.
     */
    private var authBean: StaticCommonBean? = null

    /**
     * Built on first access, which happens only when LoginObserver gets one of its two special
     * reply codes while authBean is loaded.
     */
    private val loginPresenter: LoginPresenter by lazy { LoginPresenter(this) }

    // ==================== 生命周期 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_login)
        initView()
    }

    override fun onDestroy() {
        // Stops the resend countdown so that no further ticks touch tvCode after the screen is
        // gone; it is null if no code was ever sent.
        disposable?.dispose()
        super.onDestroy()
    }

    // ==================== 初始化方法 ====================

    /**
     * 初始化视图和交互
     */
    fun initView() {
        // 手机号输入框监听 - 显示/隐藏删除按钮
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The clear icon follows the text after every edit; INVISIBLE rather than GONE
                // keeps its space, so the input field does not shift.
                if (TextUtils.isEmpty(s.toString())) {
                    ivDelete.visibility = View.INVISIBLE
                } else {
                    ivDelete.visibility = View.VISIBLE
                }
            }
        })

        // 版本信息和调试面板（仅 Debug 模式）
        if (AppConfig.isDebug) {
            debugPanel = DebugPanel(this)
            tvVersionName.visibility = View.VISIBLE
            // trimIndent removes the shared indent and leaves three lines: the version name, the
            // environment and the test flag.
            tvVersionName.text = """
                    ${AppInfoUtil.getVersionName()}
                    ${AppConfig.environment}
                    isTest:${AppConfig.isTest}
                """.trimIndent()
            ivLogo.setOnClickListener {
                debugPanel?.showPopupWindow()
            }
        } else {
            tvVersionName.visibility = View.GONE
        }

        // 加载协议信息
        StaticResourceLoader.loadStaticResources(object : StaticResourceLoader.ResourcesCallback {
            override fun onResourcesLoaded(data: AppStaticData) {
                userAgreementBean = data.kssUserPrivacy
                privacyBean = data.kssUserProtocol
                serviceBean = data.kqMerAuthPrivacy
                authBean = data.consumerPhone
            }
        })

        setupAgreementText()
    }

    // ==================== 业务方法 ====================

    /**
     * 发送验证码
     */
    fun sendSmsCode() {
        val phone = etPhone.text.toString()
        // An invalid number stops here with a toast, before any loading indicator is shown or
        // request is sent.
        if (!AmountUtil.isValidPhone(phone)) {
            showToast("手机号填写有误")
            return
        }
        val req = HashMap<String, Any>()
        req["phone"] = phone
        req["smsType"] = 100
        showLoading() // 显示加载过程
        ApiClient.getService().sendSmsCode(
            RequestHelper.mapToRawBody(req)
        ).requestWithLifecycle(this, object : ApiCallback<ResponseInfo<*>>(this) {
            override fun onNext(result: ResponseInfo<*>) {
                if (result.isSuccessResult()) {
                    // The button is locked only after a successful send, and only runCountdown
                    // unlocks it; a failed send leaves it tappable for another try.
                    tvCode.isClickable = false
                    runCountdown()
                    showToast("短信发送成功")
                }
            }
        })
    }

    /**
     * 获取输入的手机号
     */
    fun getPhone(): String = etPhone.text.toString().trim()

    /**
     * 验证输入
     */
    fun validateInput(): Boolean {
        // Checks run in order: phone, then code length, then the agreement box. The first failure
        // shows its toast and returns false, so each tap produces at most one message.
        if (!AmountUtil.isValidPhone(getPhone())) {
            ToastUtil.show("请输入正确的手机号")
            return false
        }
        val code = etCode.text.toString()
        // Accepts 4 to 6 characters inclusive: "1234" and "123456" pass, while "123" and "1234567"
        // fail; the characters themselves are not checked for digits.
        if (code.length < 4 || code.length > 6) {
            ToastUtil.show("请输入正确的验证吗")
            return false
        }
        if (!cvAgree.isChecked) {
            ToastUtil.show("请阅读并同意隐私政策")
            return false
        }
        return true
    }

    /**
     * 登录
     */
    fun login() {
        if (!validateInput()) return
        val req = HashMap<String, Any>()
        // The phone is trimmed through getPhone, while the code is sent as typed; validateInput
        // has already accepted both.
        req["phone"] = getPhone()
        req["loginType"] = 100
        req["smsCode"] = etCode.text.toString()
        showLoading() // 显示加载过程
        // Replies go to LoginObserver, which calls back into saveLoginResults on success.
        ApiClient.getKssApi().login(
            RequestHelper.mapToRawBody(req)
        ).requestWithLifecycle(this, LoginObserver(this, this))
    }

    /**
     * 保存登录结果
     */
    fun saveLoginResults(loginResults: List<LoginResult>) {
        var mposLoginResult: LoginResult? = null
        var kposLoginResult: LoginResult? = null
        // Each result is sorted by brandType: a match with AppConfig.kposBrandType goes to the
        // KPOS_ keys, and anything else goes to the MPOS_ keys. If two results fall on the same
        // side, the later one overwrites both the stored keys and the local variable.
        loginResults.forEach { loginResult ->
            if (loginResult.brandType == AppConfig.kposBrandType) {
                kposLoginResult = loginResult
                SpUtil.putString("KPOS_TOKEN", loginResult.token)
                SpUtil.putString("KPOS_MERCHANT_ID", loginResult.id)
                SpUtil.putString("KPOS_MERCHANT_CODE", loginResult.code)
                SpUtil.putString("KPOS_LOGIN_NAME", loginResult.phone)
                SpUtil.putInt("KPOS_MERCHANT_STATUS", loginResult.status)
                SpUtil.putInt("KPOS_PRODUCT_TYPE", loginResult.brandType)
                SpUtil.putInt("KPOS_USER_TYPE", loginResult.userType)
                SpUtil.putBoolean("KPOS_IS_BIND", loginResult.isBind)
            } else {
                mposLoginResult = loginResult
                SpUtil.putString("MPOS_TOKEN", loginResult.token)
                SpUtil.putString("MPOS_MERCHANT_ID", loginResult.id)
                SpUtil.putString("MPOS_MERCHANT_CODE", loginResult.code)
                SpUtil.putString("MPOS_LOGIN_NAME", loginResult.phone)
                SpUtil.putInt("MPOS_MERCHANT_STATUS", loginResult.status)
                SpUtil.putInt("MPOS_PRODUCT_TYPE", loginResult.brandType)
                SpUtil.putInt("MPOS_USER_TYPE", loginResult.userType)
                SpUtil.putBoolean("MPOS_IS_BIND", loginResult.isBind)
            }
        }

        var loginResult: LoginResult? = null
        // An empty list ends here with a toast; no primary keys are written and the screen stays
        // open.
        if (mposLoginResult == null && kposLoginResult == null) {
            ToastUtil.show("登录信息不完整，请联系客服")
            return
        }
        // USER_PRODUCT_KIND is 1000 when only one side is present and 2000 when both are. When
        // both are present the MPOS result becomes primary: for the list [kpos, mpos], the
        // MERCHANT_ID below comes from the mpos entry.
        if (mposLoginResult != null && kposLoginResult == null) {
            SpUtil.putInt("USER_PRODUCT_KIND", 1000)
            loginResult = mposLoginResult
        } else if (mposLoginResult == null && kposLoginResult != null) {
            SpUtil.putInt("USER_PRODUCT_KIND", 1000)
            loginResult = kposLoginResult
        } else {
            SpUtil.putInt("USER_PRODUCT_KIND", 2000)
            loginResult = mposLoginResult
        }
        // loginResult is never null here because at least one result was found, so the fallbacks
        // are not used.
        SpUtil.putToken(loginResult?.token)
        // These unprefixed keys copy the chosen primary result, in addition to the per-brand
        // copies written above.
        SpUtil.putString("MERCHANT_ID", loginResult?.id)
        SpUtil.putString("MERCHANT_CODE", loginResult?.code)
        SpUtil.putString("LOGIN_NAME", loginResult?.phone)
        SpUtil.putInt("MERCHANT_STATUS", loginResult?.status ?: 0)
        SpUtil.putInt("USER_PRODUCT_TYPE", loginResult?.brandType ?: 0)
        SpUtil.putInt("USER_TYPE", loginResult?.userType ?: 0)
        SpUtil.putBoolean("IS_BIND", loginResult?.isBind ?: false)
        // finish runs only in onArrival, so the login screen closes once the main route is
        // reached; if the navigation never arrives, the screen stays open.
        ARouter.getInstance().build("/app/main")
            .withBoolean("isOpenVip", loginResult?.isOpenVip ?: false).navigation(this, object : NavCallback() {
                override fun onArrival(postcard: Postcard?) {
                    finish()
                }
            })
    }

    // ==================== UI 交互方法 ====================

    /**
     * 倒计时
     */
    private fun runCountdown() {
        // onSubscribe stores the subscription before any tick arrives, so both the stop at tick 60
        // and onDestroy can dispose it.
        CountdownHelper.start(1000, object : CountdownHelper.Callback {
            override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                disposable = d
            }

            override fun onTick(tick: Long) {
                if (tvCode != null) {
                    // The label counts down from the tick: tick 15 shows 重新发送(45). At tick 60 this
                    // line still writes (0), and the block below then overwrites it.
                    tvCode.text = "重新发送(${60 - tick})"
                    tvCode.setTextColor(ContextCompat.getColor(this@CodeLoginActivity, R.color.color_FF0000))
                }
                // At tick 60 the label and colour are reset, the subscription is disposed so that
                // no later tick arrives, and tvCode becomes tappable again.
                if (tick == 60L && disposable != null) {
                    tvCode.text = "重新发送"
                    tvCode.setTextColor(ContextCompat.getColor(this@CodeLoginActivity, 2131099799))
                    disposable?.dispose()
                    tvCode.isClickable = true
                }
            }
        })

    }

    /**
     * 设置协议文本
     */
    fun setupAgreementText() {
        val spannableString = android.text.SpannableStringBuilder()
        // The span offsets below count characters in this string, with an exclusive end: 《快益刷隐私政策》
        // covers 7..16, 《快益刷用户服务协议》 covers 17..28 and 《用户授权协议》 covers 29..37, each including its
        // brackets. Any edit to the text must move these numbers.
        spannableString.append("我已阅读并同意《快益刷隐私政策》、《快益刷用户服务协议》、《用户授权协议》")
        // 隐私政策(kssUserPrivacy)
        spannableString.setSpan(object : android.text.style.ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the common web page with resValue as the path and remark as the title;
                // nothing happens while the bean is still null.
                userAgreementBean?.let { agreement ->
                    ARouter.getInstance().build("/business/commonWeb")
                        .withString("path", agreement.resValue)
                        .withString("title", agreement.remark)
                        .navigation()
                }
            }

            override fun updateDrawState(ds: android.text.TextPaint) {
                super.updateDrawState(ds)
                // Recolours the link and removes the underline after the default drawing; the
                // other two spans do the same.
                ds.color = ContextCompat.getColor(this@CodeLoginActivity, R.color.main_color)
                ds.isUnderlineText = false
            }
        }, 7, 16, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 用户服务协议(kssUserProtocol)
        spannableString.setSpan(object : android.text.style.ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens privacyBean, which holds kssUserProtocol, through the same web route.
                privacyBean?.let { agreement ->
                    ARouter.getInstance().build("/business/commonWeb")
                        .withString("path", agreement.resValue)
                        .withString("title", agreement.remark)
                        .navigation()
                }
            }

            override fun updateDrawState(ds: android.text.TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@CodeLoginActivity, R.color.main_color)
                ds.isUnderlineText = false
            }
        }, 17, 28, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 用户授权协议(kqMerAuthPrivacy)
        spannableString.setSpan(object : android.text.style.ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens serviceBean, which holds kqMerAuthPrivacy, through the same web route.
                serviceBean?.let { agreement ->
                    ARouter.getInstance().build("/business/commonWeb")
                        .withString("path", agreement.resValue)
                        .withString("title", agreement.remark)
                        .navigation()
                }
            }

            override fun updateDrawState(ds: android.text.TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@CodeLoginActivity, R.color.main_color)
                ds.isUnderlineText = false
            }
        }, 29, 37, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvLogTip.text = spannableString
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        tvLogTip.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 点击事件处理
     */
    fun onClick(view: View) {
        // Routes taps by view id; any id not listed here is ignored.
        when (view.id) {
            // 返回登录页面
            R.id.tvLogin -> {
                // Opens the other login route and closes this screen so that it does not remain
                // underneath.
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }

            // 清除手机号
            R.id.ivDelete -> etPhone.setText("")

            // 发送验证码
            R.id.tvCode -> sendSmsCode()

            // 登录
            R.id.btnLogin -> {
                // The keyboard is hidden even when validation then fails.
                hideSoftKeyboard(this)
                login()
            }
        }
    }

    /**
     * 登录结果观察者
     */
    class LoginObserver(private val activity: CodeLoginActivity, binder: RequestBinder) :
        ApiCallback<ResponseInfo<ArrayList<LoginResult>>>(binder) {

        /**
         * A success reply saves the results. Codes 6007 and 6009 are checked separately from
         * success: if authBean is loaded, the message appears in a dialog whose action opens that
         * bean's document; otherwise it appears only as a toast. This method does nothing for any
         * other failure. As a nested, not inner, class, it reaches the activity through its
         * constructor and can read the activity's private authBean and loginPresenter.
         */
        override fun onNext(t: ResponseInfo<ArrayList<LoginResult>>) {
            if (t.isSuccessResult()) {
                activity.saveLoginResults(t.data)
            }
            if (t.code == 6007 || t.code == 6009) {
                if (activity.authBean == null) {
                    ToastUtil.show(t.msg)
                } else {
                    activity.authBean?.let {
                        activity.loginPresenter.showMessage(
                            t.msg, action = ShowAgreementAction(it, this, t)
                        )
                    }
                }
            }
        }

        /**
         * 弹窗确认后的操作
         */
        class ShowAgreementAction(
            val bean: StaticCommonBean, private val observer: LoginObserver, info: ResponseInfo<ArrayList<LoginResult>>
        ) : () -> Unit {
            /**
             * Runs when this object is invoked as a () -> Unit, such as the action passed to
             * showMessage. It opens bean.resValue through AmountUtil.showAgreement, using the
             * observer's activity as the context.
             */
            override fun invoke() {
                invokeAgreement()
            }

            private fun invokeAgreement() {
                AmountUtil.showAgreement(bean.resValue, observer.activity)
            }
        }
    }
}
