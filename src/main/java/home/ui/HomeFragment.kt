/*
 * Builds the merchant home screen: a banner carousel, a three-column icon grid, collection and
 * payment entry rows, a notice popup and a location line, all driven by HomePresenter and the
 * shared merchant-info LiveData. onViewCreated wires the views, asks the presenter for banners,
 * icons and notices, and observes merchant info to toggle the payment rows before applyProductType
 * applies one of three themes from a stored product type. Static resource beans are filled by a
 * loader callback and later read by click handlers to build web-page routes. Location runs through
 * a consent gate (PRIVACY_LOCATION and PRIVACY_LOCATION_OFF flags), a runtime permission request,
 * then LocationService2, whose result feeds locationCallback.
 */
package home.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import app.common.adapter.BannerImageAdapter
import app.merchant.info.MerchantInfoManager
import app.resource.BannerActions
import app.resource.StaticResourceLoader
import app.util.holder.ObjectHolder
import com.alibaba.android.arouter.launcher.ARouter
import base.AppConfig
import base.core.BaseActivity
import com.galbevo.commonbase.dialog.ConfirmPopup
import com.galbevo.commonbase.dialog.PrivacyDialog
import com.galbevo.commonbase.entity.TipMsgBean
import base.core.AppContext
import base.util.SpUtil
import base.util.ToastUtil
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.commonbusiness.services.LocationService2
import com.galbevo.kuaiqianbiz.R
import com.galbevo.kuaiqianbiz.entity.IconInfoBean
import com.galbevo.kuaiqianbiz.entity.SysMsgBean
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import home.adapter.HomeModel
import kotlinx.android.synthetic.main.na_fragment_home.*
import org.greenrobot.eventbus.EventBus
import svip.popup.AnomalyTipPopup
import svip.popup.HomeNoticePopup

class HomeFragment : BaseHomeFragment(), HomeView, View.OnClickListener, OnRefreshListener {

    /**
     * Both lateinit fields must be assigned before onViewCreated runs, because it calls
     * requirePresenter() and reads mAppCache.merchantInfo at once; reading either unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: HomePresenter
    lateinit var mAppCache: MerchantInfoManager

    /**
     * Created on first access and kept for the fragment's lifetime, so the grid keeps its last
     * data across view recreation and onRefresh can test whether it is still empty.
     */
    private val iconGridAdapter by lazy { HomeModel() }
    private var noticeView: HomeNoticePopup? = null
    private lateinit var anomalyTipPopup: AnomalyTipPopup
    private var privacyDialog: PrivacyDialog? = null
    private var locationService: LocationService2? = null

    /**
     * These beans stay null until a StaticResourceLoader callback fills them; every reader uses a
     * safe call or null check, so a tap before loading finishes routes with a null path or does
     * nothing.
     */
    private var referralBean: StaticCommonBean? = null
    private var authBean: StaticCommonBean? = null
    private var pointsBean: StaticCommonBean? = null
    private var serviceBean: StaticCommonBean? = null
    private var topBean: StaticCommonBean? = null
    private var kefuTimeBean: StaticCommonBean? = null

    private var typeOneBean: StaticCommonBean? = null
    private var typeThreeBean: StaticCommonBean? = null
    private var typeTwoBean: StaticCommonBean? = null

    /**
     * Copied from each merchant-info emission and read later by onClick for the two
     * quick-collection rows; null until the first non-null emission.
     */
    private var unionQuickUrl: String? = null
    private var svipQuickUrl: String? = null

    /**
     * Handles the location result: sourceType 0 shows the city name, 100 hides the whole location
     * row, and any other value shows a failure hint asking the user to turn on location. A null
     * result leaves the row unchanged.
     */
    private val locationCallback: ((LocationService2.LocationResult?) -> Unit) = {
        if (it != null) {
            if (it.sourceType == 0) {
                llLocation.visibility = View.VISIBLE
                tvLocation.text = it.cityName
            } else if (it.sourceType == 100) {
                llLocation.visibility = View.GONE
            } else {
                llLocation.visibility = View.VISIBLE
                tvLocation.text = "定位失败,请打开位置信息重试"
            }
        }
    }

    /**
     * Returns null once onDestroyView has run, so a permission result that arrives after the view
     * is gone does not resume the service.
     */
    private fun getLocationService(): LocationService2? = locationService

    private fun requirePresenter(): HomePresenter = mPresenter

    /**
     * Fills the same beans as the loader call in onViewCreated except topBean, so either path
     * leaves the click handlers with the same resource values.
     */
    override fun loadStaticResources() {
        StaticResourceLoader.loadStaticResources { r ->
            referralBean = r.recIcon
            pointsBean = r.integralIcon
            serviceBean = r.integralExchangeIcon
            authBean = r.cardIcon
            kefuTimeBean = r.consumerWorkDate
            typeOneBean = r.kssUnionQuick
            typeThreeBean = r.kysUnionQuick
            typeTwoBean = r.swtUnionQuick
        }
    }

    /**
     * Opens the shared web route with the given URL, titled with the integral-exchange bean's
     * name, which is null if resources have not loaded.
     */
    override fun openWebPage(url: String) {
        ARouter.getInstance().build("/business/commonWeb")
            .apply {
                withString("path", url)
                withString("title", serviceBean?.resName)
                withBoolean("isDirect", false)
            }
            .navigation()
    }

    /**
     * The layout's banner view is cast to its generic type so a typed adapter can be attached; the
     * lifecycle observer ties banner playback to this fragment, and every click goes to the shared
     * BannerClickListener.
     */
    override fun showBanners(bannerList: List<StaticCommonBean>) {
        @Suppress("UNCHECKED_CAST")
        (banner as Banner<StaticCommonBean, BannerImageAdapter>).run {
            setAdapter(BannerImageAdapter(bannerList, 2131165725))
            addBannerLifecycleObserver(this@HomeFragment)
            setIndicator(CircleIndicator(this@HomeFragment.context))
            @Suppress("UNCHECKED_CAST")
            setOnBannerListener(BannerClickListener as OnBannerListener<StaticCommonBean>)
        }
    }

    override fun showIcons(iconList: List<IconInfoBean>) {
        getIconAdapter().setList(iconList)
    }

    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * An empty list shows nothing. noticeView is only created in onViewCreated, so a call before
     * that is silently dropped by the safe calls.
     */
    override fun showNotices(noticeList: List<SysMsgBean>) {
        if (noticeList.size != 0) {
            noticeView?.setNotices(noticeList)
            noticeView?.showPopupWindow()
        }
    }

    /**
     * finishRefresh(1000) ends the pull-to-refresh animation after a 1000 ms delay whether or not
     * the requests have returned. After refreshPresenter has asked for icons, one more loadIcons
     * call is issued if the grid is still empty at this moment.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mAppCache.requestMerchantInfo()
        refreshPresenter()
        refreshLayout.finishRefresh(1000)
        if (getIconAdapter().data.size == 0) {
            requirePresenter().loadIcons()
        }
    }

    companion object {
        /**
         * Gives the fragment an empty arguments Bundle; nothing shown here reads any keys from it.
         */
        fun createInstance(): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.na_fragment_home, container, false)
    }

    /**
     * Order matters: the grid and click listeners must exist before presenter results arrive, and
     * noticeView must be built before loadNotices can deliver a list to show.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        setupIconList()
        bindClickListeners()

        requirePresenter().loadBanners()
        requirePresenter().loadIcons()

        anomalyTipPopup = AnomalyTipPopup(requireActivity())
        vStatusBar.layoutParams.height = AppContext.getStatusBarHeight()
        noticeView = HomeNoticePopup(requireContext())
        refreshLayout.setOnRefreshListener(this)
        requirePresenter().loadNotices()


        // Observed with the view lifecycle owner so updates stop when the view is destroyed; a
        // null value leaves every row as it is.
        mAppCache.merchantInfo.observe(this.viewLifecycleOwner, Observer {
            if (it != null) {
                llQrcodeGathering?.visibility = if (it.isOpenCToB) View.VISIBLE else View.GONE
                llScanGathering?.visibility = if (it.isOpenBToC) View.VISIBLE else View.GONE
                llDiscountSwipeCard.visibility = if (it.isDualMode) View.VISIBLE else View.GONE
                llQuickGathering?.visibility = if (it.isOpenUnionQuick) View.VISIBLE else View.GONE
                llkssZfbPay?.visibility = if (it.isOpenCToB) View.VISIBLE else View.GONE
                llkssScanPay?.visibility = if (it.isOpenBToC) View.VISIBLE else View.GONE
                llQuickGatheringVip?.visibility = if (it.isOpenSvipQuick) View.VISIBLE else View.GONE
                unionQuickUrl = it.openUnionQuickUrl
                svipQuickUrl = it.openSvipQuickUrl
                tvOpenSvipQuickTips.text = it.openSvipQuickTips
                tvOpenUnionQuickTips.text = it.openUnionQuickTips
                tvOpenUnionQuickTips.isSelected = it.isOpenUnionQuick
                //如果第一优先不开通， 第二优先也没开通才显示
                if (!it.isOpenCToB && !it.isOpenBToC) {
                    llGatheringReplace.visibility = View.VISIBLE
                    llGathering.visibility = View.GONE
                }
                if (it.isOpenBToC || it.isOpenCToB) {
                    llGathering.visibility = View.VISIBLE
                    llGatheringReplace.visibility = View.GONE
                }
                // Shown on every emission that carries accountException, so each refresh of
                // merchant info can show the popup again.
                if (it.accountException) {
                    anomalyTipPopup.showPopupWindow()
                }
                // Runs after the visibility updates above so the theme has the last word on
                // llGathering: the standard and KSS themes hide it again and the PayWay theme
                // shows it.
                applyProductType()
            }
        })


        // Fills the beans read by the click handlers and by showKefuTime; unlike
        // loadStaticResources, this call also sets topBean.
        StaticResourceLoader.loadStaticResources { r ->
            topBean = r.stationDesc
            referralBean = r.recIcon
            pointsBean = r.integralIcon
            serviceBean = r.integralExchangeIcon
            authBean = r.cardIcon
            kefuTimeBean = r.consumerWorkDate
            typeOneBean = r.kssUnionQuick
            typeThreeBean = r.kysUnionQuick
            typeTwoBean = r.swtUnionQuick
        }

        // The service is tied to the view lifecycle, and the callback is set before any
        // permission result can call resume().
        locationService = LocationService2().also { viewLifecycleOwner.lifecycle.addObserver(it) }
        // Setting the callback right after creating the service means a resume() from a permission
        // grant always has somewhere to report its result.
        locationService?.callback = locationCallback

        requestLocationPermission()
        applyProductType()
        // Shows the service-hours text only if the loader callback has already filled kefuTimeBean
        // by this point; otherwise the laid-out text stays.
        showKefuTime()
    }

    private fun applyProductType() {
        // Picks a theme from the stored product type: 0 gives the standard theme,
        // AppConfig.PAY_WAY the PayWay theme, AppConfig.KSS the KSS theme. Any other value leaves
        // the current look unchanged.
        val type = SpUtil.getInt("USER_PRODUCT_TYPE", 0)
        if (type == 0) {
            applyStandardTheme()
        } else if (type == AppConfig.PAY_WAY) {
            applyPayWayTheme()
        } else if (type == AppConfig.KSS) {
            applyKssTheme()
        }
    }

    private fun setupIconList() {
        rvIconList.layoutManager = GridLayoutManager(requireActivity(), 3)
        rvIconList.adapter = getIconAdapter()
        getIconAdapter().setOnItemClickListener { adapter, _, position ->
            when ((adapter.getItem(position) as IconInfoBean).iconType) {
                1 -> ARouter.getInstance().build("/trade/accountBook").navigation()
                2 -> ARouter.getInstance().build("/machine/manager").navigation()
                3 -> ARouter.getInstance().build("/trade/quotaRate").navigation()
                4 -> ARouter.getInstance().build("/auth/magneticCard").navigation()
                5 -> ARouter.getInstance().build("/app/merchantInfo").navigation()
                6 -> ARouter.getInstance().build("/auth/bind/list").navigation()
                7 -> {
                    // A MERCHANT_STATUS other than 400 means the merchant cannot use this page
                    // yet, so the user is told to complete their info and sent to the auth flow
                    // instead.
                    if (SpUtil.getInt("MERCHANT_STATUS", 0) != 400) {
                        ToastUtil.showMessage("请先完善信息")
                        ARouter.getInstance().build("/auth/main").navigation()
                    } else {
                        ARouter.getInstance().build("/business/commonWeb")
                            .apply {
                                withString("path", authBean?.resValue)
                                withString("title", authBean?.resName)
                                withBoolean("isDirect", false)
                            }.navigation()
                    }
                }
                8 -> {
                    // Checked first so an unloaded or empty referral resource gives an error toast
                    // before merchant state is examined.
                    if (TextUtils.isEmpty(referralBean?.resValue)) {
                        ToastUtil.showError("路径错误")
                        return@setOnItemClickListener
                    }
                    val merInfo = MerchantInfoManager.Companion.getInstance().merchantInfo.value
                    // With no merchant info loaded the tap does nothing. When the status is not
                    // 400, event 4 is posted; when the merchant is not bound, event 2 is posted;
                    // only a bound merchant with status 400 reaches the web page.
                    if (merInfo != null) {
                        if (SpUtil.getInt("MERCHANT_STATUS", 0) != 400) {
                            EventBus.getDefault().post(ObjectHolder(4))
                            return@setOnItemClickListener
                        }
                        if (!merInfo.isBind) {
                            EventBus.getDefault().post(ObjectHolder(2))
                        } else {
                            // Builds the page URL by appending query parameters. Example: resValue
                            // R, token T, name N, id M gives
                            // R?token=T&brandType=200&merName=N&merchantId=M.
                            val referralUrl = StringBuilder(referralBean?.resValue)
                                .append("?token=" + SpUtil.getToken())
                                .append("&brandType=200")
                                .append("&merName=" + merInfo.merchantName)
                                .append("&merchantId=" + merInfo.merchantId)

                            ARouter.getInstance().build("/business/commonWeb")
                                .apply {
                                    withString("path", "$referralUrl")
                                    withString("title", "推荐有礼")
                                    withString("tvRightText", "在线客服")
                                    withBoolean("isNeedShare", true)
                                }.navigation()
                        }
                    }
                }
                9 -> {
                    // Unlike type 8, there is no status or binding check here, and a missing
                    // points resource yields a URL that starts straight with ?token=.
                    val merInfo = MerchantInfoManager.Companion.getInstance().merchantInfo.value
                    if (merInfo != null) {
                        val referralUrl = StringBuilder(pointsBean?.resValue ?: "")
                            .append("?token=" + SpUtil.getToken())
                            .append("&brandType=200")
                            .append("&merName=" + merInfo.merchantName)
                            .append("&merchantId=" + merInfo.merchantId)

                        ARouter.getInstance().build("/business/commonWeb")
                            .apply {
                                withString("path", "$referralUrl")
                                withString("title", "我的积分")
                                withBoolean("isDirect", false)
                            }
                            .navigation()
                    }
                }
                10 -> requirePresenter().openCustomerService(serviceBean?.resValue)
                99 -> ARouter.getInstance().build("/business/commonWeb")
                    .apply {
                        withBoolean("isNeedTopTransparent", true)
                        withString("path", getIconAdapter().data[position].skipUrl)
                        withBoolean("isDirect", false)
                    }
                    .navigation()
                else -> {
                    // Looked up from the adapter by position rather than from the click's adapter
                    // argument; both refer to the same adapter set in setupIconList.
                    val iconInfoBean = getIconAdapter().data[position]
                    if (iconInfoBean.skipUrl.isNotEmpty()) {
                        ARouter.getInstance().build("/business/commonWeb")
                            .apply {
                                withBoolean("isNeedTopTransparent", false)
                                withString("path", iconInfoBean.skipUrl)
                                withString("title", iconInfoBean.iconName)
                                withBoolean("isDirect", false)
                            }
                            .navigation()
                    }
                }
            }
        }
    }

    private fun showKefuTime() {
        kefuTimeBean?.let {
            tvKefuTime.text = it.resValue
        }
    }

    /**
     * Every row goes through the single onClick below, which dispatches on the view id.
     */
    private fun bindClickListeners() {
        llKefu.setOnClickListener(this)
        llQrcodeGathering.setOnClickListener(this)
        llScanGathering.setOnClickListener(this)
        llLocation.setOnClickListener(this)
        llDiscountSwipeCard.setOnClickListener(this)
        llSwipeCard.setOnClickListener(this)
        llQuickGathering.setOnClickListener(this)
        llUnionPayQrcode.setOnClickListener(this)
        llUnionPayQrcode1.setOnClickListener(this)
        iconCancel.setOnClickListener(this)
        llkssZfbPay.setOnClickListener(this)
        llkssScanPay.setOnClickListener(this)
        llkssFasterPay.setOnClickListener(this)
        llQuickGatheringVip.setOnClickListener(this)
    }

    /**
     * The standard and KSS themes differ only in the background image and in whether llkssPayWay
     * shows; both use light status-bar text and white icon tints.
     */
    private fun applyStandardTheme() {
        vHomeTopBg.setBackgroundResource(2131230993)
        ivKssBg.visibility = View.VISIBLE
        ivKssBg.setImageResource(2131230996)

        llPayWay.visibility = View.GONE
        llGathering.visibility = View.GONE
        llkssPayWay.visibility = View.GONE
        (requireActivity() as BaseActivity).setStatusBarDarkFont(false)
        // imageTintList needs API 21, so older devices keep the original icon colours while the
        // text colour is still applied below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivLocation.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.app_color_white_ffffff))
            ivLogo.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.app_color_white_ffffff))
        }
        tvLocation.setTextColor(ContextCompat.getColor(requireActivity(), R.color.app_color_white_ffffff))
    }

    private fun applyKssTheme() {
        vHomeTopBg.setBackgroundResource(2131230993)
        ivKssBg.visibility = View.VISIBLE
        ivKssBg.setImageResource(2131230995)

        llPayWay.visibility = View.GONE
        llGathering.visibility = View.GONE
        llkssPayWay.visibility = View.VISIBLE
        (requireActivity() as BaseActivity).setStatusBarDarkFont(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivLocation.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.app_color_white_ffffff))
            ivLogo.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.app_color_white_ffffff))
        }
        tvLocation.setTextColor(ContextCompat.getColor(requireActivity(), R.color.app_color_white_ffffff))
    }


    /**
     * The only theme that hides the KSS background, shows llPayWay and llGathering, and switches
     * to dark status-bar text with dark icon tints.
     */
    private fun applyPayWayTheme() {
        vHomeTopBg.setBackgroundResource(2131230805)
        ivKssBg.visibility = View.GONE
        llPayWay.visibility = View.VISIBLE
        llGathering.visibility = View.VISIBLE
        llkssPayWay.visibility = View.GONE
        (requireActivity() as BaseActivity).setStatusBarDarkFont(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivLocation.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.app_color_black_323232))
            ivLogo.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.app_color_black_191919))
        }
        tvLocation.setTextColor(ContextCompat.getColor(requireActivity(), R.color.app_color_black_323232))
    }

    /**
     * A single stateless object shared by every banner; the cast assumes each banner item is a
     * StaticCommonBean and throws ClassCastException otherwise.
     */
    private object BannerClickListener : OnBannerListener<Any> {
        override fun OnBannerClick(data: Any?, position: Int) {
            val bannerBean = data as StaticCommonBean

            BannerActions.handler.handleClick(bannerBean)
        }
    }


    /**
     * Once PRIVACY_LOCATION has been saved, the permission request runs directly. Otherwise a
     * privacy dialog is prepared: while PRIVACY_LOCATION_OFF is true (its default), confirming
     * with true leads to the request. After a denial has set it false, only a call with isSetting
     * true does anything, showing the go-to-settings prompt.
     */
    private fun requestLocationPermission(isSetting: Boolean = false) {
        if (SpUtil.getBoolean("PRIVACY_LOCATION", false)) {
            requestLocation()
        } else {
            privacyDialog = PrivacyDialog(requireContext())
            privacyDialog!!.setPrivacyType(1)
            if (SpUtil.getBoolean("PRIVACY_LOCATION_OFF", true)) {
                privacyDialog!!.setOnConfirmListener {
                    if (it as Boolean) {
                        requestLocation()
                    }
                }
            } else if (isSetting) {
                showLocationTipDialog()
            }
        }
    }

    /**
     * 提示去设置地理位置权限页面
     */
    private fun showLocationTipDialog() {
        // One button id only dismisses the popup; the other opens the app's system settings page
        // and then dismisses; any other id is ignored.
        val tipBean = TipMsgBean()
        val confirmDialog = ConfirmPopup(requireContext())
        tipBean.tipTitle = "地理位置授权"
        tipBean.tipContent = "“示例收款APP”需要访问您的地理位置以方便功能正常使用，是否去设置?"
        tipBean.tipSure = "去设置"
        tipBean.tipCancel = "取消"
        confirmDialog.tipMsg = tipBean
        confirmDialog.setOnButtonClickListener { v ->
            when (v.id) {
                2131296763 -> {
                    confirmDialog.dismiss()
                }
                2131296776 -> {
                    openAppSettingsPage()
                    confirmDialog.dismiss()
                }
            }
        }
        confirmDialog.showPopupWindow()
    }

    private fun openAppSettingsPage() {
        // Targets this app's own details page through a package: URI; if no activity can handle
        // it, the exception is printed and the tap has no effect.
        val appSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireContext().packageName, null)
        appSettings.data = uri
        try {
            requireContext().startActivity(appSettings)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }

    }

    @SuppressLint("CheckResult")
    private fun requestLocation() {
        // RxPermissions emits true only when both location permissions are granted. A grant saves
        // the consent flag, shows a locating message and resumes the service; a denial shows a
        // tap-to-retry hint and sets PRIVACY_LOCATION_OFF false, so the next tap on the row goes
        // to the settings prompt.
        RxPermissions(this)
            .request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe {
                if (it) {
                    SpUtil.put("PRIVACY_LOCATION", true)
                    tvLocation.text = "定位中..."
                    getLocationService()?.resume()
                } else {
                    tvLocation.text = "为正常使用,点击更新定位"
                    SpUtil.put("PRIVACY_LOCATION_OFF", false)
                }
            }
    }

    /**
     * Reloads banners and icons only; notices and merchant info are not requested here.
     */
    fun refreshPresenter() {
        requirePresenter().loadBanners()
        requirePresenter().loadIcons()
    }

    private fun getIconAdapter() = iconGridAdapter


    /**
     * Clearing the reference makes getLocationService return null, so a late permission result
     * cannot resume a service bound to a destroyed view.
     */
    override fun onDestroyView() {
        locationService = null
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iconCancel -> ARouter.getInstance().build("/auth/magneticCard").navigation()
            R.id.llKefu -> BannerActions.handler.openCustomerService()
            R.id.llQrcodeGathering, R.id.llkssZfbPay -> ARouter.getInstance().build("/trade/qrcodeGathering").navigation()
            R.id.llScanGathering, R.id.llkssScanPay -> ARouter.getInstance().build("/trade/scanGathering").navigation()
            R.id.llQuickGathering -> {
                ARouter.getInstance().build("/business/commonWeb")
                    .apply {
                        withBoolean("isNeedTopTransparent", true)
                        withString("path", unionQuickUrl)
                        withBoolean("isDirect", false)
                    }.navigation()
            }
            R.id.llQuickGatheringVip -> {
                ARouter.getInstance().build("/business/commonWeb")
                    .apply {
                        withBoolean("isNeedTopTransparent", true)
                        withString("path", svipQuickUrl)
                        withBoolean("isDirect", false)
                    }.navigation()
            }
            R.id.llkssFasterPay -> {
                // USER_TYPE 100 opens the kssUnionQuick resource, 200 the swtUnionQuick resource
                // and 300 the kysUnionQuick resource, each with a transparent top bar; any other
                // value, or a bean not yet loaded, does nothing.
                when (SpUtil.getInt("USER_TYPE", 0)) {
                    100 -> {
                        typeOneBean?.let {
                            ARouter.getInstance().build("/business/commonWeb")
                                .apply {
                                    withBoolean("isNeedTopTransparent", true)
                                    withString("path", it.resValue)
                                    withBoolean("isDirect", false)
                                }.navigation()
                        }
                    }
                    200 -> {
                        typeTwoBean?.let {
                            ARouter.getInstance().build("/business/commonWeb")
                                .apply {
                                    withBoolean("isNeedTopTransparent", true)
                                    withString("path", it.resValue)
                                    withBoolean("isDirect", false)
                                }.navigation()
                        }
                    }
                    300 -> {
                        typeThreeBean?.let {
                            ARouter.getInstance().build("/business/commonWeb")
                                .apply {
                                    withBoolean("isNeedTopTransparent", true)
                                    withString("path", it.resValue)
                                    withBoolean("isDirect", false)
                                }.navigation()
                        }
                    }
                }
            }
            R.id.llLocation -> {
                // With fine location already granted, both flags are reset so
                // requestLocationPermission goes straight to requestLocation. Without it,
                // isSetting true lets a user who denied before reach the settings prompt.
                if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    SpUtil.put("PRIVACY_LOCATION_OFF", true)
                    SpUtil.put("PRIVACY_LOCATION", true)
                    requestLocationPermission()
                } else {
                    requestLocationPermission(true)
                }
            }
            R.id.llDiscountSwipeCard -> ARouter.getInstance().build("/trade/discountSwipeCard").navigation()
            R.id.llSwipeCard -> ARouter.getInstance().build("/trade/swipeCard").navigation()
            R.id.llUnionPayQrcode, R.id.llUnionPayQrcode1 -> ARouter.getInstance().build("/trade/unionPayQrcode").navigation()
        }
    }
}
