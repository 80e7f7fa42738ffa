/*
 * Shows the merchant's transaction quotas, fee rates, per-channel payment limits and settlement
 * notes, and a promotional banner whose items open an in-app web page. onCreate starts the
 * quota-rate request and the banner request, and loadMerchant also subscribes to merchant data and
 * loads static settlement text. showQuotaRate fills every quota, rate and channel view from one
 * response, using the format helpers below. Two fields are shared between callbacks: dualMode
 * decides whether discount rates are shown, and settleInfo holds the settlement title and
 * description, which are written to the same two views from two places.
 */
package com.galbevo.trade.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import app.merchant.info.MerchantInfoManager
import app.resource.AppStaticData
import app.resource.StaticResourceLoader
import app.resource.requestWithLifecycle
import base.net.ApiCallback
import base.net.RequestHelper
import base.util.AmountUtil
import app.trade.adapter.DrainageBannerAdapter
import app.ui.injection.InjectQuotaRateActivity
import app.api2.TradeApiProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbase.widget.HcTextView
import com.galbevo.commonbusiness.entity.MerchantInfo
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.trade.R
import com.galbevo.trade.entity.DrainageBean
import com.galbevo.trade.entity.QuotaRateInfo
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import javax.inject.Inject

/**
 * Its views are looked up with findViewById on each use, so every setter here must run after
 * setContentView in onCreate.
 */
class QuotaRateActivity : InjectQuotaRateActivity() {
    /**
     * Only used to observe merchant data for the super-VIP tag; the dual-mode check below reads a
     * separately obtained manager instance.
     */
    @Inject
    lateinit var mAppCache: MerchantInfoManager

    /**
     * Set by the static-resource callback and read again by showQuotaRate, so the settlement views
     * end up showing whichever of the two callbacks runs last.
     */
    var settleInfo: StaticCommonBean? = null
    /**
     * Stays false until the end of loadMerchant; while false, formatDiscountRate prints a dash
     * instead of a rate.
     */
    private var dualMode = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trade_activity_quota_rate)
        setStatusBarColor(R.color.common_bg_white, true)
        initTitle(true, "额度费率")
        // The rate request starts here, before settleInfo and dualMode are assigned below.
        // showQuotaRate reads both when the response arrives, so the discount rates reflect
        // whatever dualMode is by then; the settlement text is also set when the resources load.
        loadMerchant()
        loadBanner()
    }

    /**
     * Order of steps: fire the rate request, bind the super-VIP observer, start the
     * static-resource load, then take a one-time snapshot of dual mode.
     */
    fun loadMerchant() {
        requestQuotaRate()

        // The observer is bound to this activity's lifecycle, and it runs again on each later
        // merchant update; a null merchant or a null flag leaves the tag's visibility as it was.
        mAppCache.merchantInfo.observe(this, object : Observer<MerchantInfo?> {
            override fun onChanged(merchantInfo: MerchantInfo?) {
                // 检查 superVip，并且仅在不为 null 时使用它
                merchantInfo?.isSuperVip?.let { isSuperVip ->
                    // 显示 tvSvipTag 的文本 TextView
                    findViewById<HcTextView>(R.id.tvSvipTag).visibility =
                        if (isSuperVip) View.VISIBLE else View.GONE
                }
            }
        })

        //结算描述
        StaticResourceLoader.loadStaticResources(object:StaticResourceLoader.ResourcesCallback{
            // If data or its settleDesc is null, both settlement views are set from null, which
            // clears their text.
            override fun onResourcesLoaded(data: AppStaticData?) {
                settleInfo = data?.settleDesc
                findViewById<TextView>(R.id.tvSettleTitle).setText(settleInfo?.resName)
                findViewById<TextView>(R.id.tvSettleDesc).setText(settleInfo?.resValue)
            }
        })
        // This reads the current value once and does not observe it, so a dual-mode change that
        // arrives later does not re-render the discount rates; no merchant yet means false.
        val merchant : MerchantInfo? = MerchantInfoManager.getLazyInstance().merchantInfo.value
        //是否是双商模式
        this.dualMode = merchant?.isDualMode == true
    }


    /**
     * Rows are filled by list index: up to three card channels and up to four scan channels. Slots
     * beyond a list's size keep their layout text, and any further entries are ignored.
     */
    fun showQuotaRate(quotaRate: QuotaRateInfo) {
        //交易
        findViewById<TextView>(R.id.tvTransQuotaAmount).setText(
            "单日" + AmountUtil.formatQuota(quotaRate.rateConfig.transDayQuota)
                    + " 单月" + AmountUtil.formatQuota(quotaRate.rateConfig.transMonthQuota)
        )
        //刷卡
        findViewById<TextView>(R.id.tvPayCardQuotaAmount).setText(
            "单日" + AmountUtil.formatQuota(quotaRate.rateConfig.payCardDayQuota)
                    + " 单月" + AmountUtil.formatQuota(quotaRate.rateConfig.payCardMonthQuota)
        )
        //扫码
        findViewById<TextView>(R.id.tvScanQuotaAmount).setText(
            "单日" + AmountUtil.formatQuota(quotaRate.rateConfig.scanDayQuota)
                    + " 单月" + AmountUtil.formatQuota(
                quotaRate.rateConfig.scanMonthQuota
            )
        )

        /**费率*/
        //借记卡
        findViewById<TextView>(R.id.tvNormalDebitRate).setText(
            formatRate(quotaRate.rateConfig.normalDebitRate)
                    + " " + formatTopLimit(quotaRate.rateConfig.normalTop)
        )

        // The discount rate is shown only in dual mode, and then even a zero rate prints as
        // "0.0%". The cap text is appended in either mode, so a non-dual merchant with a non-zero
        // discountTop sees a dash followed by the cap.
        findViewById<TextView>(R.id.tvDiscountDebitRate).setText(
            formatDiscountRate(quotaRate.rateConfig.discountDebitRate) + " "
                    + formatTopLimit(quotaRate.rateConfig.discountTop)
        )
        //贷记卡
        findViewById<TextView>(R.id.tvNormalCreditRate).setText(
            formatRate(quotaRate.rateConfig.normalCreditRate)
        )
        // Unlike the debit rows, the credit, cloud and scan rates have no cap suffix.
        findViewById<TextView>(R.id.tvDiscountCreditRate).setText(
            formatDiscountRate(quotaRate.rateConfig.discountCreditRate)
        )
        //云闪付
        findViewById<TextView>(R.id.tvNormalCloudRate).setText(
            formatRate(quotaRate.rateConfig.normalCloudRate)
        )
        // The view id is spelled "Clound"; it must match the layout id as written.
        findViewById<TextView>(R.id.tvDiscountCloundRate).setText(
            formatDiscountRate(quotaRate.rateConfig.discountCloudRate)
        )
        //扫码
        findViewById<TextView>(R.id.tvNormalWxAliRate).setText(
            formatRate(quotaRate.rateConfig.normalWxAliRate)
        )
        findViewById<TextView>(R.id.tvDiscountWxAliRate).setText(
            formatDiscountRate(quotaRate.rateConfig.discountWxAliRate)
        )

        /**刷卡通道*/
        if (quotaRate.transCollect.size > 0) {
            // The label joins payChannel and payProduct with no separator, and a null part becomes
            // empty; the three amounts below use formatAmount's 千/万 rounding.
            val TransCollect = quotaRate.transCollect[0]
            findViewById<TextView>(R.id.tvOneType).setText(
                StringBuilder()
                    .append(TransCollect.payChannel ?: "")
                    .append(TransCollect.payProduct ?: "").toString()
            )
            findViewById<TextView>(R.id.tvOneSinglePay).setText(formatAmount(TransCollect.singlePayTransLimitAmount))
            findViewById<TextView>(R.id.tvOneDayPay).setText(formatAmount(TransCollect.singleDayTransLimitAmount))
            findViewById<TextView>(R.id.tvOneMonthPay).setText(formatAmount(TransCollect.singleMonthTransLimitAmount))
        }
        // Same fill as slot one, for the second card channel.
        if (quotaRate.transCollect.size > 1) {
            val TransCollect = quotaRate.transCollect[1]
            findViewById<TextView>(R.id.tvTwoType).setText(
                StringBuilder()
                    .append(TransCollect.payChannel ?: "")
                    .append(TransCollect.payProduct ?: "").toString()
            )
            findViewById<TextView>(R.id.tvTwoSinglePay).setText(formatAmount(TransCollect.singlePayTransLimitAmount))
            findViewById<TextView>(R.id.tvTwoDayPay).setText(formatAmount(TransCollect.singleDayTransLimitAmount))
            findViewById<TextView>(R.id.tvTwoMonthPay).setText(formatAmount(TransCollect.singleMonthTransLimitAmount))
        }
        // Same fill, for the third card channel, which is the last card slot.
        if (quotaRate.transCollect.size > 2) {
            val TransCollect = quotaRate.transCollect[2]
            findViewById<TextView>(R.id.tvThreeType).setText(
                StringBuilder()
                    .append(TransCollect.payChannel ?: "")
                    .append(TransCollect.payProduct ?: "").toString()
            )
            findViewById<TextView>(R.id.tvThreeSinglePay).setText(formatAmount(TransCollect.singlePayTransLimitAmount))
            findViewById<TextView>(R.id.tvThreeDayPay).setText(formatAmount(TransCollect.singleDayTransLimitAmount))
            findViewById<TextView>(R.id.tvThreeMonthPay).setText(formatAmount(TransCollect.singleMonthTransLimitAmount))
        }

        /**扫码通道*/
        if (quotaRate.scanCollect.size > 0) {
            // Scan-channel rows follow the same label and limit pattern as the card rows.
            val TransCollect = quotaRate.scanCollect[0]
            findViewById<TextView>(R.id.tvScanOneType).setText(
                StringBuilder()
                    .append(TransCollect.payChannel ?: "")
                    .append(TransCollect.payProduct ?: "").toString()
            )
            findViewById<TextView>(R.id.tvScanOneSinglePay).setText(formatAmount(TransCollect.singlePayTransLimitAmount))
            findViewById<TextView>(R.id.tvScanOneDayPay).setText(formatAmount(TransCollect.singleDayTransLimitAmount))
            findViewById<TextView>(R.id.tvScanOneMonthPay).setText(formatAmount(TransCollect.singleMonthTransLimitAmount))
        }
        if (quotaRate.scanCollect.size > 1) {
            val TransCollect = quotaRate.scanCollect[1]
            findViewById<TextView>(R.id.tvScanTwoType).setText(
                StringBuilder()
                    .append(TransCollect.payChannel ?: "")
                    .append(TransCollect.payProduct ?: "").toString()
            )
            findViewById<TextView>(R.id.tvScanTwoSinglePay).setText(formatAmount(TransCollect.singlePayTransLimitAmount))
            findViewById<TextView>(R.id.tvScanTwoDayPay).setText(formatAmount(TransCollect.singleDayTransLimitAmount))
            findViewById<TextView>(R.id.tvScanTwoMonthPay).setText(formatAmount(TransCollect.singleMonthTransLimitAmount))
        }
        if (quotaRate.scanCollect.size > 2) {
            val TransCollect = quotaRate.scanCollect[2]
            findViewById<TextView>(R.id.tvScanThreeType).setText(
                StringBuilder()
                    .append(TransCollect.payChannel ?: "")
                    .append(TransCollect.payProduct ?: "").toString()
            )
            findViewById<TextView>(R.id.tvScanThreeSinglePay).setText(formatAmount(TransCollect.singlePayTransLimitAmount))
            findViewById<TextView>(R.id.tvScanThreeDayPay).setText(formatAmount(TransCollect.singleDayTransLimitAmount))
            findViewById<TextView>(R.id.tvScanThreeMonthPay).setText(formatAmount(TransCollect.singleMonthTransLimitAmount))
        }

        // Only the scan section has a fourth slot.
        if (quotaRate.scanCollect.size > 3) {
            val TransCollect = quotaRate.scanCollect[3]
            findViewById<TextView>(R.id.tvScanFourType).setText(
                StringBuilder()
                    .append(TransCollect.payChannel ?: "")
                    .append(TransCollect.payProduct ?: "").toString()
            )
            findViewById<TextView>(R.id.tvScanFourSinglePay).setText(formatAmount(TransCollect.singlePayTransLimitAmount))
            findViewById<TextView>(R.id.tvScanFourDayPay).setText(formatAmount(TransCollect.singleDayTransLimitAmount))
            findViewById<TextView>(R.id.tvScanFourMonthPay).setText(formatAmount(TransCollect.singleMonthTransLimitAmount))
        }

        //刷卡单笔实时结算金额
        findViewById<TextView>(R.id.tvDebitCreditNowAmount).setText(
            ("刷卡：实时结算(" + AmountUtil.formatFee(quotaRate.rateConfig.debitCreditNowAmount)) + "/笔)"
        )
        //手机pay单笔金额大于1000元的说明
        findViewById<TextView>(R.id.tvQuickQrcodeNowAmount).setText(
            "手机pay单笔金额＞1000元：费率及结算与刷卡一致"
        )
        //手机pay/银二
        findViewById<TextView>(R.id.tvPhonePayView).setText(
            "手机pay/银二单笔金额≤1000元：实时结算（" + AmountUtil.formatFee(quotaRate.rateConfig.quickQrcodeNowAmount) + "/笔）"
        )
        //微信支付宝实时结算金额
        findViewById<TextView>(R.id.tvWxAliNowAmount).setText(
            "支付宝/微信：实时结算（" + AmountUtil.formatFee(quotaRate.rateConfig.wxAliNowAmount) + "/笔）"
        )
        //结算描述
        findViewById<TextView>(R.id.tvSettleTitle).setText(settleInfo?.resName)
        // This runs together with the title line above. If static resources loaded first, the
        // settlement text is written again here; if not, settleInfo is still null, both views are
        // cleared, and the resource callback fills them later.
        findViewById<TextView>(R.id.tvSettleDesc).setText(settleInfo?.resValue)
    }

    /**
     * A response that is not successful is skipped here, so the screen keeps its layout defaults.
     * A successful response with null data throws at the !! below.
     */
    fun requestQuotaRate() {
        showLoading()
        val observable = TradeApiProvider.getTradeApi().getQuota(RequestHelper.commonParams())
        // The activity is passed both as the lifecycle owner for the request and as the
        // ApiCallback's context.
        requestWithLifecycle(observable, this, object : ApiCallback<ResponseInfo<QuotaRateInfo>>(this) {
            override fun onNext(controlResponse: ResponseInfo<QuotaRateInfo>) {
                if (controlResponse.isSuccessResult) {
                    showQuotaRate(controlResponse.data!!)
                }
            }
        }
        )
    }

    //点击跳转
    fun openGuideLink(bean: DrainageBean) {
        // TextUtils.isEmpty treats null and "" alike, so a banner item without a link does nothing
        // on tap.
        val guideLinkUrl = bean.guideLinkUrl
        if (TextUtils.isEmpty(guideLinkUrl)) return

        // The web route gets three extras: whether the top bar is transparent, the URL as "path",
        // and the item's headline as "title".
        val postcard = ARouter.getInstance().build("/business/commonWeb")
        postcard.withBoolean("isNeedTopTransparent", bean.isNeedTopTransparent)
        //地址串
        postcard.withString("path", guideLinkUrl)
        //标题
        postcard.withString("title", bean.headline)
        postcard.navigation()
    }

    /**
     * Divides by 100 with integer truncation and then buckets the result. For example, 99 gives 0
     * and shows "—"; 50000 gives 500 and shows "500"; 250000 gives 2500 and shows "2千"; 150000000
     * gives 1500000 and shows "150万". Each bucket truncates, so 1999 also shows "1千".
     */
    fun formatAmount(oAmount: Long): String {
        val amount = oAmount / 100
        return if (amount == 0L) {
            "—"
        } else if (amount >= 1000 && amount < 10000) {
            (amount / 1000).toString() + "千"
        } else if (amount >= 10000) {
            (amount / 10000).toString() + "万"
        } else {
            amount.toString()
        }
    }

    /**
     * Zero means no rate and shows a dash. Otherwise the value is divided by 10000 as a float, so
     * 6000 shows "0.6%" and 38 shows "0.0038%".
     */
    fun formatRate(rate: Long): String {
        return if (rate == 0L) "—" else (rate / 10000f).toString() + "%"
    }

    /**
     * Skips the zero check that formatRate makes; only dualMode decides whether the number
     * appears.
     */
    fun formatDiscountRate(rate: Long): String {
        return if (dualMode) (rate / 10000f).toString() + "%" else "—"
    }

    /**
     * Zero gives an empty string, which leaves a trailing space after the normal debit rate; a
     * non-zero cap is converted by AmountUtil.fenToYuan and wrapped in full-width parentheses.
     */
    fun formatTopLimit(top: Long): String {
        return if (top == 0L) "" else "（" + AmountUtil.fenToYuan(top) + "元封顶）"
    }


    /**
     * The request body is built from the map via RequestHelper.mapToRawBody.
     */
    fun loadBanner() {
        // The request holds a single functionType entry, which is sent as the raw body.
        val map: MutableMap<String, Any?> = HashMap()
        map["functionType"] = 500
        val observable =
            TradeApiProvider.getTradeApi().getGuideResources( RequestHelper.mapToRawBody(map))
        requestWithLifecycle(observable, this, object :
            ApiCallback<ResponseInfo<List<DrainageBean>>>(this) {
            override fun onNext(listResponse: ResponseInfo<List<DrainageBean>>) {
                if (listResponse.isSuccessResult) {
                    val mListData = listResponse.data
                    // A null or empty list hides the banner container; a failed response leaves it
                    // visible with no adapter.
                    if (mListData == null || mListData.isEmpty()) {
                        findViewById<FrameLayout>(R.id.banner).setVisibility(View.GONE)
                    } else {
                        val banner = findViewById<Banner<DrainageBean, DrainageBannerAdapter>>(R.id.banner)
                        // listResponse.data is the same list as mListData, which is known to be
                        // non-empty at this point.
                        banner?.setAdapter(DrainageBannerAdapter(listResponse.data, R.dimen.dp_8))
                        // Registers the banner as an observer of this activity's lifecycle.
                        banner?.addBannerLifecycleObserver(this@QuotaRateActivity)
                        banner?.setIndicator(CircleIndicator(this@QuotaRateActivity))
                        banner?.setOnBannerListener(object : OnBannerListener<DrainageBean> {
                            // A tap passes the tapped item to openGuideLink, which ignores items
                            // with no link.
                            override fun OnBannerClick(data: DrainageBean, position: Int) {
                                this@QuotaRateActivity.openGuideLink(data)
                            }
                        })
                    }
                }
            }
        }
        )
    }

}
