/*
 * Drives a phone-and-password sign-in screen. onCreate inflates the layout and calls initViews,
 * which wires the clear-phone icon and a debug panel shown only in test builds. initViews also
 * starts an asynchronous static-resource load that fills the agreement, registration and contact
 * fields and builds the clickable agreement text. Taps arrive through onClick, and the login tap
 * validates the form and posts the credentials with requestWithLifecycle. LoginCallback hands a
 * successful list of per-brand results to saveLoginResult, which writes brand-prefixed and primary
 * session values to SpUtil, then routes to the main screen and finishes this activity once
 * navigation arrives.
 */
package com.galbevo.kuaiqianbiz.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbusiness.entity.LoginResult
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.kuaiqianbiz.R
import base.AppConfig
import base.net.ApiCallback
import base.net.RequestHelper
import base.core.BaseActivity
import base.util.AmountUtil
import base.util.AppInfoUtil
import base.util.SpUtil
import base.util.ToastUtil
import app.resource.AppStaticData
import app.resource.StaticResourceLoader
import app.resource.requestWithLifecycle
import app.util.holder.ObjectHolder
import base.ui.LoginPresenter
import base.ui.DebugPanel
import app.network.ApiClient
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus

/**
 * 登录
 */
class LoginActivity : BaseActivity() {

    /**
     * Starts false; togglePasswordVisibility flips it after switching the transformation, so it is
     * true while the password shows as plain text and the open-eye icon is displayed.
     */
    private var passwordHidden = false
    var debugHelper: DebugPanel? = null
    /**
     * These five stay null until the static-resource callback in initViews fires; every reader
     * null-checks them, so taps before loading either do nothing or fall back to a toast.
     */
    private var registerSwitch: StaticCommonBean? = null
    private var userAgreement: StaticCommonBean? = null
    private var authorizationAgreement: StaticCommonBean? = null
    private var forbiddenNotice: StaticCommonBean? = null
    private var privacyPolicy: StaticCommonBean? = null

    /**
     * Both getters reread and trim the field on each access, so submitLogin sends the same trimmed
     * values that validateInput just checked.
     */
    private val password: String
        get() = etPassword.text.toString().trim()

    private val phone: String
        get() = etPhone.text.toString().trim()

    private fun initViews() {

        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Shows the clear icon only while the phone field has text; tapping ivDelete empties
            // the field, which runs this again and hides the icon.
            override fun afterTextChanged(editable: Editable?) {
                if (TextUtils.isEmpty(editable.toString())) {
                    ivDelete.visibility = View.INVISIBLE
                } else {
                    ivDelete.visibility = View.VISIBLE
                }
            }
        })
        // Only test builds create the debug panel and show build, version and debug-flag text;
        // tapping the logo opens the panel, and in other builds debugHelper stays null.
        if (AppConfig.isTest) {
            debugHelper = DebugPanel(this)
            tvVersionName.visibility = View.VISIBLE
            tvVersionName.text = """
                    ${AppInfoUtil.getBuildInfo()}
                    ${AppConfig.VERSION_NAME}
                    isTest:${AppConfig.isDebug}
                """.trimIndent()
            ivLogo.setOnClickListener {
                debugHelper?.showPopupWindow()
            }
        } else {
            tvVersionName.visibility = View.GONE
        }
        // A type extra of 1 posts an ObjectHolder event on the default EventBus as the screen
        // opens; any other value, or a missing extra (default 0), posts nothing.
        val type = intent.getIntExtra("type", 0)
        if (type == 1) {
            EventBus.getDefault().post(ObjectHolder(5))
        }

        StaticResourceLoader.loadStaticResources(object : StaticResourceLoader.ResourcesCallback {
            override fun onResourcesLoaded(data: AppStaticData) {
                privacyPolicy = data.kssUserPrivacy
                userAgreement = data.kssUserProtocol
                authorizationAgreement = data.kqMerAuthPrivacy
                forbiddenNotice = data.consumerPhone
                registerSwitch = data.kysRegister
                // The register entry appears only when the switch resource's value is exactly "1";
                // a null switch or any other value hides it.
                if ("1" == registerSwitch?.resValue) {
                    tvRegister.visibility = View.VISIBLE
                } else {
                    tvRegister.visibility = View.GONE
                }
                // The span click handlers read the policy fields at tap time, so the links open
                // the loaded resources.
                setAgreementText()
            }
        })
    }

    /**
     * 表单验证
     */
    private fun validateInput(): Boolean {
        // Checks run in the order phone, password, consent box; the first failure shows one
        // message and returns false.
        val phone = phone
        val pwd = password
        if (!AmountUtil.isMobileNumber(phone)) {
            ToastUtil.show("请输入正确的手机号")
            return false
        }
        if (pwd.isEmpty()) {
            showMsg("请输入密码")
            return false
        }
        val check = cvAgree.isChecked
        if (!check) {
            ToastUtil.show("请阅读并同意隐私政策")
            return false
        }
        return true
    }

    private val presenter by lazy { LoginPresenter(this) }

    /**
     * 登录请求
     */
    private fun submitLogin() {
        if (!validateInput()) {
            return
        }

        // Request body for the login endpoint; loginType is the fixed value 200 in this password
        // flow.
        val hashMap = HashMap<String, Any>().apply {
            put("phone", phone)
            put("loginType", 200)
            put("password", password)
        }

        showLoading()

        // Ties the call to this activity's lifecycle; LoginCallback receives the parsed
        // ResponseInfo holding a list of LoginResult.
        requestWithLifecycle(
            ApiClient.getKssApi().login(RequestHelper.mapToRawBody(hashMap)),
            this,
            LoginCallback(this)
        )
    }

    fun saveLoginResult(data: List<LoginResult>) {
        var mposLoginResult: LoginResult? = null
        var kposLoginResult: LoginResult? = null
        // Any brandType other than BRAND_KPOS counts as MPOS. A later result of the same brand
        // overwrites the saved keys and the local variable, so only the last result of each brand
        // survives.
        data.forEach { result ->
            if (result.brandType == AppConfig.BRAND_KPOS) {
                //Kpos品牌
                SpUtil.putString("KPOS_TOKEN", result.token)
                SpUtil.putString("KPOS_MERCHANT_ID", result.id)
                SpUtil.putString("KPOS_MERCHANT_CODE", result.code)
                SpUtil.putString("KPOS_LOGIN_NAME", result.phone)
                SpUtil.putInt("KPOS_MERCHANT_STATUS", result.status)
                SpUtil.putInt("KPOS_PRODUCT_TYPE", result.brandType)
                SpUtil.putInt("KPOS_USER_TYPE", result.userType)
                SpUtil.putBoolean("KPOS_IS_BIND", result.isBind)
                kposLoginResult = result
            } else {
                //Mpos品牌
                SpUtil.putString("MPOS_TOKEN", result.token)
                SpUtil.putString("MPOS_MERCHANT_ID", result.id)
                SpUtil.putString("MPOS_MERCHANT_CODE", result.code)
                SpUtil.putString("MPOS_LOGIN_NAME", result.phone)
                SpUtil.putInt("MPOS_MERCHANT_STATUS", result.status)
                SpUtil.putInt("MPOS_PRODUCT_TYPE", result.brandType)
                SpUtil.putInt("MPOS_USER_TYPE", result.userType)
                SpUtil.putBoolean("MPOS_IS_BIND", result.isBind)
                mposLoginResult = result
            }
        }
        // Each variable only ever receives its own brand, so the two brandTypes can match only
        // when both are null; this therefore stops only on an empty list, before any unprefixed
        // keys are written.
        if ((mposLoginResult == null && kposLoginResult == null)
            || mposLoginResult?.brandType == kposLoginResult?.brandType) {
            ToastUtil.show("登录信息不完整，请联系客服")
            return
        }
        //取一条数据作为跳转数据
        var loginResult: LoginResult? = null
        // Example: a single MPOS result gives kind 1000 with MPOS as primary; a single KPOS result
        // gives 1000 with KPOS; one of each gives 2000 with MPOS as primary.
        when {
            mposLoginResult != null && kposLoginResult == null -> {
                //Mpos品牌
                SpUtil.putInt("USER_PRODUCT_KIND", 1000)
                loginResult = mposLoginResult
            }
            mposLoginResult== null && kposLoginResult != null -> {
                //Kpos品牌
                SpUtil.putInt("USER_PRODUCT_KIND", 1000)
                loginResult = kposLoginResult
            }
            else -> {
                SpUtil.putInt("USER_PRODUCT_KIND", 2000)
                loginResult = mposLoginResult
            }
        }
        //登录成功后保存产品品牌类型
        SpUtil.saveToken(loginResult?.token)
        SpUtil.putString("MERCHANT_ID", loginResult?.id)
        SpUtil.putString("MERCHANT_CODE", loginResult?.code)
        SpUtil.putString("LOGIN_NAME", loginResult?.phone)
        SpUtil.putInt("MERCHANT_STATUS", loginResult?.status ?: 0)
        SpUtil.putInt("USER_PRODUCT_TYPE", loginResult?.brandType ?: 0)
        SpUtil.putInt("USER_TYPE", loginResult?.userType ?: 0)
        SpUtil.putBoolean("IS_BIND", loginResult?.isBind ?: false)
        // finish() runs only in onArrival, so this screen stays open if navigation to the main
        // route does not arrive; isOpenVip is forwarded as a boolean extra.
        ARouter.getInstance().build("/app/main").withBoolean("isOpenVip", loginResult?.isOpenVip ?: false).navigation(this, object :
            NavCallback() {
            override fun onArrival(postcard: Postcard) {
                finish()
            }

        })
    }

    private fun togglePasswordVisibility() {
        if (!passwordHidden) etPassword.transformationMethod =
            HideReturnsTransformationMethod.getInstance()
        else etPassword.transformationMethod = PasswordTransformationMethod.getInstance()

        // Places the cursor at the length of the trimmed password, which is the end of the field
        // unless the text has leading or trailing spaces.
        etPassword.setSelection(password.length)
        passwordHidden = !passwordHidden
        etPassword.postInvalidate()
        if (passwordHidden) ivEye.setImageResource(R.drawable.ic_eye_open)
        else ivEye.setImageResource(R.drawable.ic_eye_closed)
    }

    private fun setAgreementText() {
        val logTip = SpannableStringBuilder()
        // The span offsets below are hard-coded character indices into this string: 7 to 16 covers
        // the first bracketed title, 17 to 28 the second and 29 to 37 the third, with exclusive
        // ends that skip the separators at 16 and 28. Any change to the wording means recomputing
        // them.
        logTip.append("我已阅读并同意《示例通隐私政策》、《示例通用户服务协议》、《用户授权协议》")
        logTip.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the shared web route with the resource's value as path and its remark as
                // title; nothing happens if the resource has not loaded.
                privacyPolicy?.apply {
                    ARouter.getInstance().build("/business/commonWeb").withString("path", resValue).withString("title", remark)
                        .navigation()
                }

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Gives the link the primary color and removes the default underline; the other
                // two spans use the same styling.
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.colorPrimary)
                ds.isUnderlineText = false
            }
        }, 7, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        logTip.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                userAgreement?.apply {
                    ARouter.getInstance().build("/business/commonWeb").withString("path", resValue).withString("title", remark)
                        .navigation()
                }

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.colorPrimary)
                ds.isUnderlineText = false
            }
        }, 17, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        logTip.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                authorizationAgreement?.apply {
                    ARouter.getInstance().build("/business/commonWeb").withString("path", resValue).withString("title", remark)
                        .navigation()
                }

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.colorPrimary)
                ds.isUnderlineText = false
            }
        }, 29, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvLogTip.text = logTip
        // LinkMovementMethod is what delivers touch events to the ClickableSpan handlers; without
        // it the titles render but do not respond.
        tvLogTip.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Dispatches by view id; ids not listed here are ignored.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.llForgetPwd -> ARouter.getInstance().build("/app/forgetPwd").navigation()
            R.id.tvRegister -> ARouter.getInstance().build("/app/register").navigation()
            R.id.ivDelete -> etPhone.setText("")
            R.id.ivEye -> togglePasswordVisibility()
            // Hides the keyboard before validation so any toast or loading indicator is not
            // covered.
            R.id.tvLogin -> {
                hideSoftInput(this)
                submitLogin()
            }
            // Code login replaces this screen instead of stacking on top of it.
            R.id.tvCodeLogin -> {
                ARouter.getInstance().build("/app/codeLogin").navigation()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initStatusBar(true)
        initViews()
    }

    /**
     * A nested class, not an inner one, so it holds the activity through this explicit reference;
     * from there it reaches the private presenter and forbiddenNotice.
     */
    class LoginCallback(private val activity: LoginActivity) :
        ApiCallback<ResponseInfo<ArrayList<LoginResult>>>(activity) {
        override fun onNext(t: ResponseInfo<ArrayList<LoginResult>>) {
            if (t.isSuccessResult) activity.saveLoginResult(t.data)

            // Codes 6007 and 6009 are checked whether or not the result counted as success. If the
            // contact resource has loaded, a dialog offers a call to its resValue; otherwise the
            // server message is shown as a toast.
            if (t.code == 6007 || t.code == 6009) {
                val fn = activity.forbiddenNotice
                if (fn == null) ToastUtil.show(t.msg)
                else activity.presenter.showTipDialog(t.msg) {
                    AmountUtil.callPhone(fn.resValue, activity)
                }
            }

        }
    }


}
