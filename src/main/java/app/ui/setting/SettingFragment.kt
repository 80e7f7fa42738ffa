/*
 * Builds a merchant settings screen: onViewCreated wires each tappable row to this fragment's
 * onClick, prepares the call-support popup, then initViews loads static text resources and starts
 * observing merchant info. Each merchant info emission runs updateMerchantInfo, which fills the
 * profile, scan-code entry and SVIP rows, re-checks the sign-in row and ends with
 * updateProductSwitch. The four StaticCommonBean fields are shared state: the resource loader
 * callbacks write them, and the view updates and click handlers read them. Switching product
 * copies a stored KPOS_ or MPOS_ session set into the active preference keys and refetches
 * merchant info. The merge switch calls switchMergeStatus and refreshes merchant info on success.
 */
package app.ui.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbase.entity.TipMsgBean
import com.galbevo.commonbase.widget.HcRelativeLayout
import com.galbevo.commonbase.widget.HcTextView
import com.galbevo.commonbusiness.entity.MerchantInfo
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.kuaiqianbiz.R
import home.ui.HomeFragment
import com.galbevo.kuaiqianbiz.ui.main.MainActivity
import com.galbevo.kuaiqianbiz.ui.merge.MergeAccountActivity
import com.galbevo.kuaiqianbiz.ui.my.AlipayWeixinEnterResultActivity
import com.galbevo.kuaiqianbiz.ui.security.SecurityActivity

import base.AppConfig as ProductType
import base.net.ApiCallback
import base.net.RequestHelper
import com.galbevo.commonbase.dialog.ConfirmPopup
import base.util.AmountUtil
import base.util.AppInfoUtil
import base.util.ImageLoader
import base.util.SpUtil
import base.core.AppContext
import app.network.ApiClient
import svip.popup.MergeAccountPopup
import app.merchant.info.MerchantInfoManager
import app.util.holder.ObjectHolder
import app.resource.AppCleaner
import app.resource.AppStaticData
import app.resource.BannerActions
import app.resource.request
import app.resource.requestWithOptionalLifecycle
import app.resource.StaticResourceLoader

import org.greenrobot.eventbus.EventBus

// 设置页：商户信息、客服、合并入账、切换产品及退出登录
class SettingFragment : BaseFragment(), View.OnClickListener {
    /**
     * Its merchantInfo LiveData is observed in initViews, so this lateinit field must be assigned
     * before onViewCreated runs; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var mAppCache: MerchantInfoManager
    /**
     * Rebuilt on every showLogoutPopup call and also reused by showCloseMergePopup, so it holds
     * whichever of those two popups was built last.
     */
    lateinit var mLogoutPopup: ConfirmPopup
    /**
     * Built once by showCallKefuPopup in onViewCreated; the rlCallKefu click only shows it and
     * never builds it.
     */
    lateinit var mCallKfPopup: ConfirmPopup
    /**
     * Replaced with a fresh popup each time showMergeAccountPopup runs.
     */
    lateinit var mergeAccountPopup: MergeAccountPopup
    /**
     * Its resValue becomes the tvWxAliEnter text when the merchant has no scan code; if it is
     * still null, that text is set to null.
     */
    var wxAliEntryBean: StaticCommonBean? = null
    /**
     * Its resValue fills tvKefuTime in updateKefuInfo; while it is null, the text is left as it
     * was.
     */
    private var kefuTimeBean: StaticCommonBean? = null
    /**
     * Fills tvKefuPhone, and its resValue is the number dialled from the call popup; while it is
     * null, tapping confirm only dismisses the popup.
     */
    private var kefuPhoneBean: StaticCommonBean? = null
    /**
     * Its resValue decides whether the sign-in row is visible and is sent as the type in
     * requestWebUrl; its resName becomes the web page title.
     */
    private var signInBean: StaticCommonBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    @SuppressLint("UseRequireInsteadOfGet", "NonConstantResourceId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Resizes the spacer view to the status bar height so the content below starts under the
        // bar; the change to the params is applied when the view is next laid out.
        val statusBarHeight = AppContext.getStatusBarHeight()
        requireView().findViewById<View>(R.id.vStatusBar).layoutParams.height = statusBarHeight
        // Each row registered here reaches onClick, which dispatches on v.id. rlSvip is not
        // registered here; it gets its own listener in updateMerchantInfo.
        requireView().findViewById<RelativeLayout>(R.id.rlSetting)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.rlSelfInfo)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llMachineAct)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llReward)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llAuthCard)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlKefu)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlCallKefu)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlAbout)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlLogout)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.rlAliWeixin)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llSignIn)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llKefu)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlRenew)
            .setOnClickListener(this)
        requireView().findViewById<HcRelativeLayout>(R.id.rlChangeProduct)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgSwitch)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llMergeInfo)
            .setOnClickListener(this)

        // Only builds the call popup without showing it. initViews comes next because it calls
        // requireView, which needs the view that now exists.
        showCallKefuPopup()
        initViews()
    }

    // ─── 初始化 ─────────────────────────────────────────

    fun showLogoutPopup() {
        // Creates a new ConfirmPopup on each call. In the handled confirm branch it sends the
        // logout request, resets the session through AppCleaner and routes to /app/main with type
        // 1. The logout response is discarded by SilentObserver.
        val bean = TipMsgBean()
        mLogoutPopup = ConfirmPopup(context)
        bean.tipContent = "确定退出登录"
        bean.tipSure = "确定"
        mLogoutPopup.setTipData(bean)
        mLogoutPopup.setClickListener(View.OnClickListener { v: View ->
            when (v.id) {
                2131296776 -> {
                    logout()
                    AppCleaner.resetSession()
                    ARouter.getInstance().build("/app/main")
                        .withInt("type", 1)
                        .navigation()
                }
                // The second raw id handled only closes the popup, so the session stays as it is.
                2131296763 -> mLogoutPopup.dismiss()
            }
        })
        mLogoutPopup.showPopupWindow()
    }

    fun showMergeAccountPopup() {
        // requireContext throws if the fragment is no longer attached when the popup is opened.
        mergeAccountPopup = MergeAccountPopup(requireContext())
        mergeAccountPopup.setClickListener(View.OnClickListener { v: View ->
            when (v.id) {
                // Dismisses before sending the toggle. A successful response then shows its
                // message and asks MerchantInfoManager for fresh merchant info.
                R.id.tvOk -> {
                    mergeAccountPopup.dismiss()
                    changeMergeStatus()
                }
                R.id.tvCancel -> mergeAccountPopup.dismiss()
            }
        })
        mergeAccountPopup.showPopupWindow()
    }

    @SuppressLint("SetTextI18n")
    fun initViews() {
        // The four fields are set only when this callback fires. updateKefuInfo at the end of this
        // method and every updateMerchantInfo call read whatever values are present at that
        // moment.
        StaticResourceLoader.loadStaticResources(object : StaticResourceLoader.ResourcesCallback {
            override fun onResourcesLoaded(staticData: AppStaticData) {
                wxAliEntryBean = staticData.stationDesc
                signInBean = staticData.integralSignIcon
                kefuTimeBean = staticData.consumerWorkDate
                kefuPhoneBean = staticData.consumerPhone
            }
        })
        // Assigning flags replaces every paint flag with the underline flag alone, which clears
        // anti-aliasing; the next line switches it back on.
        requireView().findViewById<TextView>(R.id.tvMergeInfo).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<TextView>(R.id.tvMergeInfo).paint.isAntiAlias = true

        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed and the
        // requireView calls inside never run without a view. Null emissions are skipped.
        mAppCache.merchantInfo.observe(viewLifecycleOwner
        ) { merchantInfo: MerchantInfo? ->
            if (merchantInfo == null) return@observe
            updateMerchantInfo(merchantInfo)
            // isSettleEntryOpen chooses between two raw drawable ids for the switch and sets
            // whether the merge-info link shows.
            if (merchantInfo.isSettleEntryOpen) {
                requireView().findViewById<ImageView>(R.id.imgSwitch)
                    .setImageResource(2131231046)
                requireView().findViewById<LinearLayout>(R.id.llMergeInfo)
                    .visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.imgSwitch)
                    .setImageResource(2131231045)
                requireView().findViewById<LinearLayout>(R.id.llMergeInfo)
                    .visibility = View.GONE
            }
            // An unset USER_PRODUCT_TYPE reads as 0 and hides rlMerge just like KPOS; MPOS shows
            // it. Any other value leaves its visibility unchanged.
            val type = SpUtil.getInt("USER_PRODUCT_TYPE", 0)
            if (type == ProductType.KPOS || type == 0) {
                requireView().findViewById<RelativeLayout>(R.id.rlMerge)
                    .visibility = View.GONE
            } else if (type == ProductType.MPOS) {
                requireView().findViewById<RelativeLayout>(R.id.rlMerge)
                    .visibility = View.VISIBLE
            }
        }


        // The version name is wrapped in V and full-width parentheses for display.
        val versionName = "当前版本（V${AppInfoUtil.versionName()}）"
        requireView().findViewById<TextView>(R.id.tvVersionName).text = versionName
        // Reads signInBean as it stands once loadStaticResources has returned. The same check is
        // repeated in updateMerchantInfo, so each merchant update re-evaluates it.
        requireView().findViewById<LinearLayout>(R.id.llSignIn).visibility =
            if (!signInBean?.resValue.isNullOrEmpty()) View.VISIBLE else View.GONE
        // Fills the support time and phone only if the loader has already set those fields.
        updateKefuInfo()
    }

    /** 退出登录 */
    fun logout() {
        // Posts the logout call with the common parameters; SilentObserver ignores the response,
        // success or not.
        request(
            ApiClient.getKssApi().logout(RequestHelper.commonParams()),
            SilentObserver()
        )
    }

    /** 开启或关闭合并入账，成功后刷新商户信息 */
    fun changeMergeStatus() {
        // The same request serves to open and to close merge settlement; both popups call it and
        // the request carries no on/off value. Results that are not successful are not handled
        // here.
        requestWithOptionalLifecycle(
            ApiClient.getKssApi().switchMergeStatus(RequestHelper.commonParams()),
            this,
            object : ApiCallback<ResponseInfo<*>>(this) {
                override fun onNext(t: ResponseInfo<*>) {
                    if (t.isSuccessResult) {
                        showMsg(t.msg)
                        // Asks MerchantInfoManager to reload merchant info, which can produce a
                        // new emission that redraws the switch and the merge link.
                        MerchantInfoManager.Companion.getInstance().requestMerchantInfo()
                    }
                }
            })
    }

    @SuppressLint("SetTextI18n")
    fun updateKefuInfo() {
        // Null beans leave the existing texts in place, so the layout's default text stays until
        // the resources load.
        kefuTimeBean?.let {
            requireView().findViewById<TextView>(R.id.tvKefuTime).text = it.resValue
        }
        kefuPhoneBean?.let {
            requireView().findViewById<TextView>(R.id.tvKefuPhone).text = it.resValue
        }
    }

    fun updateProductSwitch() {
        // The switch row is shown only when USER_PRODUCT_KIND is 2000. The button names the other
        // product, whose session onClick switches to; an unset USER_PRODUCT_TYPE counts as KPOS.
        if (2000 == SpUtil.getInt("USER_PRODUCT_KIND", 0)) {
            requireView().findViewById<HcRelativeLayout>(R.id.rlChangeProduct)
                .visibility = View.VISIBLE
            // The fallback here is KPOS itself, whereas initViews uses 0; both lead to the KPOS
            // appearance.
            if (ProductType.KPOS == SpUtil.getInt(
                    "USER_PRODUCT_TYPE",
                    ProductType.KPOS
                )
            ) {
                requireView().findViewById<ImageView>(R.id.ivPhoto)
                    .setImageResource(2131230965)
                // onClick reads this exact text back to choose the target product, so these
                // literals and the one it compares with must stay identical.
                requireView().findViewById<HcTextView>(R.id.tvChangeBtn).text = "切换MPOS"
            } else {
                requireView().findViewById<ImageView>(R.id.ivPhoto)
                    .setImageResource(2131230966)
                requireView().findViewById<HcTextView>(R.id.tvChangeBtn).text = "切换KPOS"
            }
        } else {
            requireView().findViewById<HcRelativeLayout>(R.id.rlChangeProduct)
                .visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateMerchantInfo(merchantInfo: MerchantInfo) {
        if (!merchantInfo.realName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvName)?.text =
                merchantInfo.realName
        }
        if (!merchantInfo.code.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvMerNo)?.text =
                "商户号：" + merchantInfo.code
        }
        ImageLoader.load(
            merchantInfo.avatarImgUrl,
            requireView().findViewById(R.id.ivHead),
            2131230912
        )
        // isHaveScanCode chooses which entry texts show, and further down it also sets whether the
        // rlAliWeixin row is clickable.
        if (merchantInfo.isHaveScanCode) {
            requireView().findViewById<TextView>(R.id.tvIsEnter)
                .text = "已入驻"
            requireView().findViewById<TextView>(R.id.tvWxAliEnter)
                .visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivWxAliArrow)
                .visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvIsEnter)
                .text = "未入驻"
            requireView().findViewById<TextView>(R.id.tvWxAliEnter)
                .text = wxAliEntryBean?.resValue
            requireView().findViewById<ImageView>(R.id.ivWxAliArrow)
                .visibility = View.GONE
        }
        // The comparison with true treats a null isOpenVip as false, which hides both SVIP views.
        // isSuperVip picks between two raw image ids and between the active and promotional texts.
        if (merchantInfo.isOpenVip == true) {
            requireView().findViewById<HcRelativeLayout>(R.id.rlSvip)
                .visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivSvip).visibility = View.VISIBLE
            if (merchantInfo.isSuperVip == true) {
                ImageLoader.loadResource(
                    2131231052,
                    requireView().findViewById(R.id.ivSvip)
                )
                requireView().findViewById<TextView>(R.id.tvSvipInfo)
                    .text = "SVIP生效中"
                requireView().findViewById<TextView>(R.id.tvSvipTip)
                    .text = "·查看我的权益"
                requireView().findViewById<ImageView>(R.id.ivRightArrow)
                    .visibility = View.VISIBLE
                requireView().findViewById<HcTextView>(R.id.tvOpenSvip)
                    .visibility = View.GONE
            } else {
                ImageLoader.loadResource(
                    2131231053,
                    requireView().findViewById(R.id.ivSvip)
                )
                requireView().findViewById<TextView>(R.id.tvSvipInfo)
                    .text = "开通SVIP"
                requireView().findViewById<TextView>(R.id.tvSvipTip)
                    .text = "·享超低费率"
                requireView().findViewById<ImageView>(R.id.ivRightArrow)
                    .visibility = View.GONE
                requireView().findViewById<HcTextView>(R.id.tvOpenSvip)
                    .visibility = View.VISIBLE
            }
            // Replaces the listener on every update. The cast requires the host activity to be
            // MainActivity; otherwise the cast throws.
            requireView().findViewById<HcRelativeLayout>(R.id.rlSvip)
                .setOnClickListener { (activity as MainActivity).openSvipPage() }
        } else {
            requireView().findViewById<HcRelativeLayout>(R.id.rlSvip)
                .visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivSvip).visibility = View.GONE
        }


        // setOnClickListener in onViewCreated made this row clickable; this line runs later, on
        // each update, and overrides that for merchants without a scan code.
        requireView().findViewById<LinearLayout>(R.id.rlAliWeixin)
            .isClickable = merchantInfo.isHaveScanCode
        // Reloads the static resources on every merchant update, so the sign-in check below can
        // see values that were not loaded when initViews ran.
        StaticResourceLoader.loadStaticResources(object : StaticResourceLoader.ResourcesCallback {
            override fun onResourcesLoaded(staticData: AppStaticData) {
                wxAliEntryBean = staticData.stationDesc
                signInBean = staticData.integralSignIcon
                kefuTimeBean = staticData.consumerWorkDate
                kefuPhoneBean = staticData.consumerPhone
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llSignIn).visibility =
            if (!signInBean?.resValue.isNullOrEmpty()) View.VISIBLE else View.GONE
        // Runs last, so the product switch row is refreshed on every merchant emission.
        updateProductSwitch()
    }

    // ─── 事件路由 ───────────────────────────────────────

    @SuppressLint("NonConstantResourceId", "UseRequireInsteadOfGet")
    override fun onClick(v: View) {
        // A view id with no branch here does nothing when tapped.
        when (v.id) {
            R.id.llMergeInfo -> startActivity(
                Intent(
                    requireActivity(),
                    MergeAccountActivity::class.java
                )
            )

            // Only a merchant whose live status id is 400 reaches a popup: if settlement entry is
            // open it gets the close popup, otherwise the merge popup. Any other status, or
            // missing info, posts ObjectHolder(4) on EventBus for whatever subscriber handles it.
            R.id.imgSwitch -> {
                val tempMerchantInfo =
                    MerchantInfoManager.Companion.getInstance().merchantInfo.value as MerchantInfo?
                if (tempMerchantInfo != null && tempMerchantInfo.status != null && tempMerchantInfo.status.id == 400) {
                    val tempMerchantInfo1 =
                        MerchantInfoManager.Companion.getInstance().merchantInfo.value as MerchantInfo?
                    if (tempMerchantInfo1 != null && tempMerchantInfo1.isSettleEntryOpen) {
                        showCloseMergePopup()
                    } else {
                        showMergeAccountPopup()
                    }
                } else {
                    EventBus.getDefault().post(ObjectHolder(4))
                }
            }

            R.id.llMachineAct -> ARouter.getInstance().build("/machine/actDetail").navigation()
            R.id.llAuthCard -> ARouter.getInstance().build("/auth/settlementCard").navigation()
            // Both support ids open the same customer service handler.
            R.id.llKefu, R.id.rlKefu -> BannerActions.handler.openCustomerService()
            R.id.rlCallKefu -> mCallKfPopup.showPopupWindow()
            // If signInBean is still null, requestWebUrl receives null and sends "0" as the type.
            R.id.llSignIn -> requestWebUrl(signInBean?.resValue)
            R.id.rlAliWeixin -> startActivity(
                Intent(
                    requireContext(),
                    AlipayWeixinEnterResultActivity::class.java
                )
            )

            R.id.llReward -> ARouter.getInstance().build("/trade/reward").navigation()
            // Uses the same 400 status test as imgSwitch, but reads MERCHANT_STATUS from
            // preferences rather than the live merchant info.
            R.id.rlSetting -> if (400 == SpUtil.getInt(
                    "MERCHANT_STATUS",
                    0
                )
            ) startActivity(Intent(requireActivity(), SecurityActivity::class.java)) else EventBus.getDefault().post(
                ObjectHolder(4)
            )

            R.id.rlSelfInfo -> ARouter.getInstance().build("/app/merchantInfo").navigation()
            // Opens the shared web page route with a fixed site address and title.
            R.id.rlAbout -> {
                val router = ARouter.getInstance()
                router.build("/business/commonWeb")
                    .withString("path", "https://www.official-site.example")
                    .withString("title", "官网")
                    .navigation()
            }

            R.id.rlLogout -> showLogoutPopup()
            R.id.rlRenew -> ARouter.getInstance().build("/auth/renew/card").navigation()
            // The button text tells which product is active: "切换KPOS" means the current session is
            // MPOS and switches to KPOS; any other text switches to MPOS.
            R.id.rlChangeProduct -> {
                val btnStr = requireView().findViewById<AppCompatTextView>(R.id.tvChangeBtn)
                    .text.toString()
                if (btnStr == "切换KPOS") {
                    // Copies the eight stored KPOS_ values into the active keys before the refetch
                    // starts. Missing keys come back as the defaults: 0 for ints and false for
                    // IS_BIND.
                    val KPOSToken = SpUtil.getString("KPOS_TOKEN")
                    val KPOSMerchantId = SpUtil.getString("KPOS_MERCHANT_ID")
                    val KPOSMerchantCode = SpUtil.getString("KPOS_MERCHANT_CODE")
                    val KPOSLoginName = SpUtil.getString("KPOS_LOGIN_NAME")
                    val KPOSMerchantStatus = SpUtil.getInt("KPOS_MERCHANT_STATUS", 0)
                    val KPOSProductType = SpUtil.getInt("KPOS_PRODUCT_TYPE", 0)
                    val KPOSUserType = SpUtil.getInt("KPOS_USER_TYPE", 0)
                    val KPOSIsBind = SpUtil.getBoolean("KPOS_IS_BIND", false)
                    SpUtil.setToken(KPOSToken)
                    SpUtil.putString("MERCHANT_ID", KPOSMerchantId)
                    SpUtil.putString("MERCHANT_CODE", KPOSMerchantCode)
                    SpUtil.putString("LOGIN_NAME", KPOSLoginName)
                    SpUtil.putInt("MERCHANT_STATUS", KPOSMerchantStatus)
                    SpUtil.putInt("USER_PRODUCT_TYPE", KPOSProductType)
                    SpUtil.putInt("USER_TYPE", KPOSUserType)
                    SpUtil.putBoolean("IS_BIND", KPOSIsBind)
                    showLoading("正在切换KPOS...")
                    // The callback hides the loader, refreshes the home fragment's presenter and
                    // shows a centred toast. It calls requireActivity, which throws if the
                    // fragment has detached by then, and it casts to MainActivity and
                    // HomeFragment.
                    MerchantInfoManager.Companion.getInstance().fetchMerchantInfo(false) {
                        hideLoading()
                        ((requireActivity() as MainActivity).homeFragment as HomeFragment).refreshPresenter()
                        val toast =
                            Toast.makeText(requireActivity(), "切换POS成功", Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                } else {
                    // Mirrors the KPOS branch with the stored MPOS_ keys, writing them into the
                    // same active keys.
                    val MPOSToken = SpUtil.getString("MPOS_TOKEN")
                    val MPOSMerchantId = SpUtil.getString("MPOS_MERCHANT_ID")
                    val MPOSMerchantCode = SpUtil.getString("MPOS_MERCHANT_CODE")
                    val MPOSLoginName = SpUtil.getString("MPOS_LOGIN_NAME")
                    val MPOSMerchantStatus = SpUtil.getInt("MPOS_MERCHANT_STATUS", 0)
                    val MPOSProductType = SpUtil.getInt("MPOS_PRODUCT_TYPE", 0)
                    val MPOSUserType = SpUtil.getInt("MPOS_USER_TYPE", 0)
                    val MPOSIsBind = SpUtil.getBoolean("MPOS_IS_BIND", false)
                    SpUtil.setToken(MPOSToken)
                    SpUtil.putString("MERCHANT_ID", MPOSMerchantId)
                    SpUtil.putString("MERCHANT_CODE", MPOSMerchantCode)
                    SpUtil.putString("LOGIN_NAME", MPOSLoginName)
                    SpUtil.putInt("MERCHANT_STATUS", MPOSMerchantStatus)
                    SpUtil.putInt("USER_PRODUCT_TYPE", MPOSProductType)
                    SpUtil.putInt("USER_TYPE", MPOSUserType)
                    SpUtil.putBoolean("IS_BIND", MPOSIsBind)
                    showLoading("正在切换MPOS...")
                    MerchantInfoManager.Companion.getInstance().fetchMerchantInfo(false) {
                        hideLoading()
                        ((requireActivity() as MainActivity).homeFragment as HomeFragment).refreshPresenter()
                        val toast =
                            Toast.makeText(requireActivity(), "切换POS成功", Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                }
            }
        }
    }

    /**
     * Stores this popup in mLogoutPopup, replacing any logout popup built earlier. The confirm
     * branch toggles merge status and then dismisses.
     */
    fun showCloseMergePopup() {
        var bean = TipMsgBean()
        mLogoutPopup = ConfirmPopup(context)
        bean.tipContent = "确认关闭合并入账？"
        bean.tipSure = "确认关闭"

        mLogoutPopup.setTipData(bean)
        mLogoutPopup.setClickListener(View.OnClickListener { v: View ->
            when (v.id) {
                2131296776 -> {
                    changeMergeStatus()
                    mLogoutPopup.dismiss()
                }

                2131296763 -> mLogoutPopup.dismiss()
            }
        })
        mLogoutPopup.showPopupWindow()
    }

    /**
     * Unlike the other popups, it sets no tipSure, so the confirm label is whatever ConfirmPopup
     * shows by default. Both handled ids dismiss the popup; only the confirm branch dials, and
     * only when kefuPhoneBean is set.
     */
    fun showCallKefuPopup() {
        var bean = TipMsgBean()
        mCallKfPopup = ConfirmPopup(context)
        bean.tipContent = "确定拨打客服电话？"
        mCallKfPopup.setTipData(bean)
        mCallKfPopup.setClickListener(View.OnClickListener { v: View ->
            when (v.id) {
                2131296776 -> {
                    if (kefuPhoneBean != null) {
                        AmountUtil.callPhone(kefuPhoneBean!!.resValue, activity)
                    }
                    mCallKfPopup.dismiss()
                }

                2131296763 -> mCallKfPopup.dismiss()
            }
        })
    }

    /**
     * 签到获取 web url 并跳转
     */
    fun requestWebUrl(path: String?) {
        val params = HashMap<String, Any>()
        // A null path is sent as "0"; the map is turned into a raw request body rather than the
        // common parameters.
        params["type"] = path ?: "0"
        requestWithOptionalLifecycle(
            ApiClient.getKssApi().getWebUrl(RequestHelper.mapToRawBody(params)),
            this,
            object : ApiCallback<ResponseInfo<String>>() {
                override fun onNext(t: ResponseInfo<String>) {
                    // On success, t.data becomes the page path and signInBean's resName the title.
                    // An unsuccessful response opens nothing.
                    if (t.isSuccessResult) {
                        val router = ARouter.getInstance()
                        router.build("/business/commonWeb")
                            .withString("path", t.data)
                            .withString("title", signInBean?.resName)
                            .withBoolean("isDirect", false)
                            .navigation()
                    }
                }
            })
    }

    /** 退出登录请求的空回调 */
    class SilentObserver : ApiCallback<ResponseInfo<*>>() {
        /**
         * Empty on purpose, so the logout result has no effect on the UI.
         */
        override fun onNext(t: ResponseInfo<*>) {}
    }

    companion object {
        fun newInstance(): SettingFragment {
            val fragment = SettingFragment()
            // Always gives the fragment a non-null, empty arguments Bundle.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
