/*
 * Shows the SVIP membership page: the user's membership status, the plans they can buy, each
 * plan's rate table and a FAQ list, and it starts the open or renew payment. Data flows through a
 * pull-to-refresh chain. onViewCreated calls initView, which triggers autoRefresh, and onRefresh
 * loads the headline rates and questions and asks the merchant manager to reload merchant info.
 * Each merchant-info emission drives bindMerchantInfo, which sets the status texts and the buy
 * button and then loads the plan list. Applying that list selects a plan and loads its rate table,
 * and the click handlers read the selected adapter position and isCardMode.
 */
package app.svip.ui

import android.animation.ArgbEvaluator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import base.AppConfig
import base.net.ApiCallback
import base.net.RequestHelper
import base.core.AppContext
import base.util.DateUtil
import base.util.SpUtil
import base.util.AmountUtil
import app.merchant.info.MerchantInfoManager
import app.network.ApiClient
import app.resource.BannerActions
import app.resource.requestWithOptionalLifecycle
import app.vip.list.GuideFragmentAdapter
import app.vip.list.QuestionAdapter
import app.vip.list.SpaceItemDecoration
import app.vip.list.SvipAdapter
import svip.popup.OpenSvipPopup
import svip.popup.SvipPayPopup

import com.galbevo.commonbase.widget.HcTextView
import com.galbevo.commonbase.widget.MyScrollView
import com.galbevo.commonbusiness.entity.MerchantInfo
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.kuaiqianbiz.R
import com.galbevo.kuaiqianbiz.entity.QuestionListBean
import com.galbevo.kuaiqianbiz.entity.RateBean
import com.galbevo.kuaiqianbiz.entity.SvipListBean
import com.galbevo.kuaiqianbiz.entity.SvipRateBean
import com.galbevo.kuaiqianbiz.ui.vip.PaySvipActivity
import com.galbevo.kuaiqianbiz.ui.vip.RenewManageActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_svip.*

class SvipFragment : BaseFragment(), OnRefreshListener {

    companion object Factory {
        /**
         * Builds the fragment with an empty arguments bundle; nothing is put into it, so the page
         * takes no input.
         */
        fun create(): SvipFragment {
            val fragment = SvipFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    // True when the stored product type is card. updateProductMode sets it on every merchant-info
    // update, and the buy button's handler reads it at click time to choose between the card flow
    // and the scan flow. If the stored type is neither card nor scan, it keeps its previous value.
    var isCardMode = false

    // 申请dialog
    var dialogAdapter: OpenSvipPopup? = null

    // Must be assigned before onViewCreated runs initView, which observes its merchantInfo;
    // reading a lateinit property before assignment throws UninitializedPropertyAccessException.
    lateinit var mAppCache: MerchantInfoManager

    // 支付dialog view
    private val payDialog by lazy { SvipPayPopup(requireActivity()) }

    // 问题列表
    var questionAdapter = QuestionAdapter()

    // svip服务列表
    private val svipAdapter by lazy { SvipAdapter() }

    // Holds the last successfully loaded plan list; loadSvipList replaces it and hands the same
    // list to the open-SVIP popup.
    var svipList = arrayListOf<SvipListBean>()


    // Creates the popup and adapters and registers the merchant-info observer before autoRefresh
    // starts the first load, so the info that onRefresh requests has a receiver.
    private fun initView() {


        // 解决滑动悬浮效果
        initScrollListener()

        // 下拉刷新
        vipRefreshLayout.setOnRefreshListener(this)

        val fragmentActivity = requireActivity()

        // 申请dialog
        dialogAdapter = OpenSvipPopup(fragmentActivity)


        // 加载问题

        rvQuestion.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        rvQuestion.adapter = questionAdapter

        tvKfu.setOnClickListener {
            BannerActions.handler.openCustomerService()
        }

        // 获取用户信息
        mAppCache.merchantInfo.observe(viewLifecycleOwner) {
            // The observer is tied to viewLifecycleOwner, so updates stop after onDestroyView and
            // the synthetic view accessors used in bindMerchantInfo are only touched while the
            // view exists. LiveData also redelivers the current value when the view is recreated.
            bindMerchantInfo(it)
        }

        // Starts the refresh animation, whose listener is this fragment's onRefresh, which kicks
        // off the whole load chain.
        vipRefreshLayout.autoRefresh()

        // 初始化可以开通的列表
        initSvipListView()
    }


    // Shows a renew tip only to users who opened SVIP before and are either still SVIP or on
    // auto-renewal. For example, history true with SVIP false and auto-renewal true gives true,
    // and history false gives false whatever the other flags are. Null flags count as false.
    private fun needsRenewTip(info: MerchantInfo): Boolean {
        if (info.isHistoryOpenVip != true) return false
        return info.isSuperVip == true || info.isAutoRenewal == true
    }


    private fun loadQuestions() {
        val observable = ApiClient.getKssApi().getQuestionList(
            RequestHelper.commonParams()
        )
        // Replaces the FAQ list only on a successful result; any other result leaves the current
        // items in place.
        requestWithOptionalLifecycle(observable, this, object :
            ApiCallback<ResponseInfo<ArrayList<QuestionListBean>>>() {
            override fun onNext(t: ResponseInfo<ArrayList<QuestionListBean>>) {
                if (t.isSuccessResult) questionAdapter.setList(t.data)
            }
        })
    }

    /**
     * 加载svip列表
     */
    private fun loadSvipList() {
        // On a successful result the indicator is hidden, and the list is stored, passed to the
        // popup and shown. onError also hides the indicator before the default error handling
        // runs.
        showLoading()
        val observable = ApiClient.getKssApi().getSvipList(
            RequestHelper.commonParams()
        )
        requestWithOptionalLifecycle(observable, this, object :
            ApiCallback<ResponseInfo<ArrayList<SvipListBean>>>(this) {
            override fun onNext(t: ResponseInfo<ArrayList<SvipListBean>>) {
                if (t.isSuccessResult) {
                    hideLoading()
                    svipList = t.data
                    dialogAdapter?.vipList = svipList
                    applySvipList(t.data)

                }
            }

            override fun onError(e: Throwable) {
                hideLoading()
                super.onError(e)
            }
        })
    }

    /**
     * 加载svip费率
     */
    private fun loadRates() {
        val observable = ApiClient.getKssApi().getRateInfo(
            RequestHelper.commonParams()
        )
        requestWithOptionalLifecycle(observable, this, object : ApiCallback<ResponseInfo<RateBean>>() {
            override fun onNext(t: ResponseInfo<RateBean>) {
                if (t.isSuccessResult) {
                    val data = t.data
                    // Builds the SVIP rate line from the openSvipRate HTML string. Dividing a rate
                    // by 10000 gives a percent, so 6000 shows as 0.6%. A positive per-transaction
                    // amount is divided by 100 and appended after a plus sign; zero or a negative
                    // amount appends nothing.
                    tvSvipRate.text = HtmlCompat.fromHtml(
                        getString(
                            R.string.openSvipRate,
                            "${data.vipNormalCreditRate / 10000f}%${data.vipDebitCreditNowAmount.takeIf { it > 0 }?.let { "+${it / 100}" } ?: ""}",
                            "${data.vipNormalCloudRate / 10000f}%${data.vipNormalCloudNowAmount.takeIf { it > 0 }?.let { "+${it / 100}" } ?: ""}"
                        ),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )

                    // Uses the same format for the plain rates, with the card line and the scan
                    // line separated by a newline.
                    tvNormalRate.text =
                        "刷卡费率${data.plainNormalCreditRate / 10000f}%${data.plainDebitCreditNowAmount.takeIf { it > 0 }?.let { "+${it / 100}" } ?: ""}\n扫码费率${data.plainNormalCloudRate / 10000f}%${data.plainNormalCloudAmount.takeIf { it > 0 }?.let { "+${it / 100}" } ?: ""}"
                }
            }
        })
    }


    private fun loadSvipRate() {
        // 获取费率信息
        val map = HashMap<String, Any?>()
        // Does nothing until the plan list has items. The request sends the selected plan's id as
        // vipId in a raw request body built from the map.
        if (svipAdapter.data.size > 0) {
            map["vipId"] = svipAdapter.data[svipAdapter.selectedPosition].id
            val observable = ApiClient.getKssApi().getSvipRate(
                RequestHelper.mapToRawBody(map)
            )
            requestWithOptionalLifecycle(observable, this, object :
                ApiCallback<ResponseInfo<SvipRateBean>>() {
                override fun onNext(t: ResponseInfo<SvipRateBean>) {
                    if (t.isSuccessResult) {
                        val data = t.data
                        // Fills the four rate rows, then closes the loading indicator that
                        // loadSvipList opened.
                        applyRateConfig(data)
                        hideLoading()
                    }
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    super.onError(e)
                }
            })
        }
    }


    // Called for every merchant-info emission; a null value changes nothing. It sets the name and
    // expiry text, the product mode and button text, the renew tip and the buy-button handler,
    // then reloads the plan list. Each merchant update therefore also refreshes the plans and,
    // through them, the rate table.
    fun bindMerchantInfo(info: MerchantInfo?) {
        if (info != null) {
            tvUserName.text = info.realName

            // 是否开通
            if (info.isSuperVip == true) {
                // Picks one of three status texts: a current SVIP sees the valid-until date, a
                // past member who is no longer SVIP sees the date marked as expired, and anyone
                // else is told they are not SVIP.
                tvSvipEndDate.text =
                    "有效期至  ${DateUtil.formatDate(info.vipValidityPeriod)}"
            } else if (info.isSuperVip != true && info.isHistoryOpenVip == true) {
                tvSvipEndDate.text =
                    "${DateUtil.formatDate(info.vipValidityPeriod)} 已过期"
            } else {
                tvSvipEndDate.text = "您还不是SVIP"
            }
            // Sets isCardMode and the button label from the stored product type.
            updateProductMode(info)


            if (needsRenewTip(info)) {
                tvRenewTip.visibility = View.VISIBLE
                // 到续费管理页面
                tvRenewTip.setOnClickListener {
                    val intent = Intent(activity, RenewManageActivity::class.java)
                    startActivity(intent)
                }

            } else {
                tvRenewTip.visibility = View.GONE
            }


            // 绑定开通按钮点击事件
            tvOpenSvipOrRenew.setOnClickListener {
                // In card mode the handler only hands the selected plan to the pay dialog, with no
                // payment callback.
                if (isCardMode) {
                    if (svipAdapter.data.size > 0) {
                        payDialog.bindVip(isCardMode, svipAdapter.getItem(svipAdapter.selectedPosition))
                    }
                } else {
                    // 是否有开通待支付
                    if (info.isSVipOpenDeduct) {
                        // In scan mode a pending withholding payment takes precedence: the pay
                        // screen opens directly with that amount and product name, and no plan
                        // needs to be selected.
                        startActivity(
                            Intent(requireActivity(), PaySvipActivity::class.java)
                                .putExtra("payMoney", AmountUtil.formatPayMoney(info.sVipOpenDeductAmount))
                                .putExtra("payProduct", "${info.sVipOpenDeductName}")
                        )
                    } else {
                        // Without plans there is nothing to pay for, so the click is ignored.
                        if (svipAdapter.data.size <= 0) return@setOnClickListener
                        // The callback receives the amount from the dialog, closes the dialog and
                        // opens the pay screen with that amount formatted by AmountUtil. The
                        // product name is the selected plan's name, read when the callback fires.
                        payDialog.bindVip(
                            isCardMode,
                            svipAdapter.data[svipAdapter.selectedPosition]
                        ) { payMoney ->
                            // 隐藏支付dialog
                            payDialog.dismiss()
                            startActivity(
                                Intent(requireActivity(), PaySvipActivity::class.java)
                                    .putExtra("payMoney", AmountUtil.formatPayMoney(payMoney))
                                    .putExtra(
                                        "payProduct",
                                        svipAdapter.data[svipAdapter.selectedPosition].vipName
                                    )
                            )
                        }
                    }
                }

            }
            // 发起请求看svip列表
            loadSvipList()

        }
    }

    private val detailAdapterLazy = lazy {
        GuideFragmentAdapter(requireActivity())
    }

    private fun initScrollListener() {
        val fragmentActivity = requireActivity()
        val windowManager = fragmentActivity.windowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val heightPixels = displayMetrics.heightPixels
        val evaluator = ArgbEvaluator()

        // Fades the top bar from transparent to white over the first eighth of the screen height.
        // On a 1920-pixel screen the threshold is 240, so at y = 120 the scale is 0.5 and the bar
        // is half-opaque white. From 240 on, the bar is fully white and the page title appears.
        scMain.setScrollViewListener(object : MyScrollView.OnScrollChangedListener {
            override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {

                val dimens = heightPixels / 8
                if (y < dimens) {
                    var scale = y / dimens.toFloat()
                    // Clamps negative scroll offsets, which would otherwise give a negative
                    // fraction.
                    if (scale < 0) scale = 0f
                    val evaluate =
                        evaluator.evaluate(
                            scale,
                            Color.parseColor("#00ffffff"),
                            Color.parseColor("#ffffff")
                        ) as Int
                    val tab = rlTab
                    tab.setBackgroundColor(evaluate)
                    tvPageTitle.text = ""
                } else {
                    rlTab.setBackgroundColor(Color.parseColor("#ffffff"))
                    tvPageTitle.text = "SVIP中心"
                }
            }
        })
    }

    private fun initSvipListView() {
        val recyclerView = rvSVipList
        recyclerView.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // Sets the adapter first, then switches off change animations so selection changes redraw
        // items in place without a cross-fade.
        recyclerView.adapter = svipAdapter
        (rvSVipList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // A tap only records the position; updateVipDayTitle then shows that plan's period and
        // reloads its rates.
        svipAdapter.setOnItemClickListener { _, _, position ->
            svipAdapter.selectedPosition = position
            updateVipDayTitle()
        }
        // Horizontal spacing is the sum of two dimension resources, truncated to whole pixels.
        rvSVipList.addItemDecoration(
            SpaceItemDecoration(
                (requireActivity().resources.getDimension(
                    R.dimen.item_paddingL
                ) + requireActivity().resources.getDimension(R.dimen.item_padding)
                        ).toInt(), 1
            )
        )
    }

    // Reads the selected index, so the adapter must hold data. Both callers run after a non-empty
    // list has been set or an item has been tapped.
    private fun updateVipDayTitle() {
        tvTitleVipDay.text =
            "${svipAdapter.data[svipAdapter.selectedPosition].vipPeriod}天"

        // 获取费率信息
        loadSvipRate()
    }

    // Loads rates and questions and asks the merchant manager to reload merchant info, whose
    // result leads to bindMerchantInfo and then the plan list. The refresh header closes after a
    // fixed 1000 ms delay, whether or not the requests have finished.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadRates()
        loadQuestions()
        MerchantInfoManager.getLazyInstance().requestMerchantInfo()
        vipRefreshLayout.finishRefresh(1000)
    }

    private fun applySvipList(list: List<SvipListBean>) {
        // Ignores an empty list, keeping the current plans and selection.
        if (list.size <= 0) return
        svipAdapter.setList(list)
        updateVipDayTitle()
    }

    // Fills one rate row from positional texts: index 0 is the payment type, 1 is the standard
    // rate and 3 is the per-transaction fee. With showCorner, the first and last cells get rounded
    // bottom corners of dp_5; the last row uses this.
    private fun bindRateItem(
        include: View,
        isDualMode: Boolean,
        showCorner: Boolean,
        vararg item: CharSequence?
    ) {
        val tvPayType = include.findViewById<HcTextView>(R.id.tvPayType)
        val tvStandardRate = include.findViewById<HcTextView>(R.id.tvStandardRate)
        val tvServiceFee = include.findViewById<HcTextView>(R.id.tvServiceFee)

        tvPayType.text = item[0]
        tvStandardRate.text = item[1]
        tvServiceFee.text = item[3]

        if (showCorner) {
            tvPayType.setLeftBottomRadius(requireActivity().resources.getDimension(R.dimen.dp_5))
            tvPayType.applyRadius()
            tvServiceFee.setRightBottomRadius(requireActivity().resources.getDimension(R.dimen.dp_5))
            tvServiceFee.applyRadius()
        }
    }


    // Maps the rate config onto the four included rows in a fixed order, and a null config leaves
    // the rows unchanged. The loop index only selects which row is filled.
    private fun applyRateConfig(bean: SvipRateBean) {
        val list = bean.rateConfig
        val merchantInfo = MerchantInfoManager.getLazyInstance().merchantInfo.value
        val isDualMode =
            merchantInfo?.isDualMode == true
        if (list != null) {
            for (index in 0 until 4) {
                when (index) {
                    0 -> {
                        val include = include1

                        bindRateItem(
                            include, isDualMode, false, "刷卡贷记卡",
                            AmountUtil.convertLongToPercent(list.normalCreditRate),
                            AmountUtil.convertLongToPercent(
                                list.discountCreditRate
                            ),
                            AmountUtil.formatYuan(list.debitCreditNowAmount) + "元/笔"
                        )

                    }
                    1 -> {
                        val include = include2
                        bindRateItem(
                            include, isDualMode, false, "微信/支付宝",
                            AmountUtil.convertLongToPercent(list.normalWxAliRate),
                            AmountUtil.convertLongToPercent(
                                list.discountWxAliRate
                            ),
                            AmountUtil.formatYuan(list.wxAliNowAmount) + "元/笔"
                        )
                    }
                    2 -> {
                        val include = include3
                        bindRateItem(
                            include, isDualMode, false, "手机pay≤1千/银联二维码",
                            AmountUtil.convertLongToPercent(list.normalCloudRate),
                            AmountUtil.convertLongToPercent(
                                list.discountCloudRate
                            ),
                            AmountUtil.formatYuan(list.quickQrcodeNowAmount) + "元/笔"
                        )
                    }
                    // The last row wraps each rate and its cap in the rateText HTML string and is
                    // the only row with rounded corners.
                    3 -> {
                        val include = include4
                        bindRateItem(
                            include, isDualMode, true, "刷卡借记卡",
                            HtmlCompat.fromHtml(
                                requireContext().resources.getString(
                                    R.string.rateText,
                                    AmountUtil.convertLongToPercent(list.normalDebitRate),
                                    "(${AmountUtil.formatYuan(list.normalTop)}元封顶)"
                                ), HtmlCompat.FROM_HTML_MODE_COMPACT
                            ),
                            HtmlCompat.fromHtml(
                                requireContext().resources.getString(
                                    R.string.rateText,
                                    AmountUtil.convertLongToPercent(
                                        list.discountDebitRate
                                    ),
                                    "(${AmountUtil.formatYuan(list.discountTop)}元封顶)"
                                ), HtmlCompat.FROM_HTML_MODE_COMPACT
                            ),
                            AmountUtil.formatYuan(list.debitCreditNowAmount) + "元/笔"
                        )
                    }
                }

            }
        }
    }


    /**
     * 说明是否存在代扣
     * */
    private fun updateOpenButtonDeduct(info: MerchantInfo) {
        // The scan-mode label depends on two things: whether the user opened SVIP before, and
        // whether a withholding payment is pending. Each combination gives its own renew or open
        // label.
        if (info.isHistoryOpenVip == true) { // 已经开通过
            // 是否存在代扣
            if (info.isSVipOpenDeduct) {
                tvOpenSvipOrRenew.text = "续费待支付"
            } else {
                tvOpenSvipOrRenew.text = "立即续费(刷卡支付)"
            }
        } else {
            // 是否存在代扣
            if (info.isSVipOpenDeduct) {
                tvOpenSvipOrRenew.text = "开通待支付"
            } else {
                tvOpenSvipOrRenew.text = "立即开通(刷卡支付)"
            }
        }
    }

    // Card mode ignores any pending withholding and only picks between the renew and open labels.
    private fun updateOpenButtonText(info: MerchantInfo) {
        if (info.isHistoryOpenVip == true) { // 已经开通过
            tvOpenSvipOrRenew.text = "立即续费(刷卡支付)"
        } else {
            tvOpenSvipOrRenew.text = "立即开通(刷卡支付)"
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates without attaching to the container; the fragment manager attaches the view.
        return inflater.inflate(R.layout.fragment_svip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sizes both placeholder views to the status bar height before initView, so the top bar
        // sits below the status bar.
        val statusBarHeight = AppContext.getStatusBarHeight()
        vipStatusBar.layoutParams.height = statusBarHeight
        vFillView.layoutParams.height = statusBarHeight

        // 初始化
        initView()
    }

    // Reads the stored product type, defaulting to card when none is saved. A value that is
    // neither card nor scan leaves isCardMode and the button text unchanged.
    private fun updateProductMode(info: MerchantInfo) {
        val data =
            SpUtil.getInt(
                "USER_PRODUCT_TYPE",
                AppConfig.PRODUCT_TYPE_CARD
            )
        if (data == AppConfig.PRODUCT_TYPE_CARD) {
            isCardMode = true
            updateOpenButtonText(info)
        } else if (data == AppConfig.PRODUCT_TYPE_SCAN) {
            isCardMode = false
            updateOpenButtonDeduct(info)
        }
    }

    // 重新触发下拉刷新
    fun refresh() {
        // Public entry point that replays the full load chain through onRefresh.
        vipRefreshLayout.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
