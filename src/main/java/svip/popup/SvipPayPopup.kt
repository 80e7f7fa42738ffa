/*
 * Shows a bottom popup where a merchant ticks the SVIP auto-renewal agreement and then pays for
 * the plan passed to bindVip. Pay takes one of two routes. A renewal goes through submitVipOrder,
 * which creates a pre-order and launches card payment through PaymentLauncher. Otherwise
 * subscribeAutoRenew calls the open-SVIP API directly. After a card payment succeeds, pollHandler
 * and queryOrderStatus check the order at one-second gaps, then open VipPayResultActivity and
 * dismiss. Merchant info observed in setupPrivacyText sets the pay label and the trade type that
 * the pre-order sends.
 */
package svip.popup

import com.orhanobut.logger.Logger

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback
import com.dalvonor.smartpos.sdk.api.model.BLCPConsumeMsg
import com.dalvonor.smartpos.sdk.api.model.BLConsumeMsg
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest
import com.google.gson.Gson
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.kuaiqianbiz.R
import com.galbevo.kuaiqianbiz.entity.SvipListBean
import com.galbevo.kuaiqianbiz.ui.vip.VipPayResultActivity
import com.galbevo.sdkmpos.entity.MposResult
import com.galbevo.trade.entity.OrderQueryResult
import com.galbevo.trade.entity.PreOrderDetail
import app.merchant.info.MerchantInfoManager
import app.resource.AppStaticData
import app.resource.StaticResourceLoader
import app.resource.requestWithLifecycle
import app.network.ApiClient
import app.api2.TradeApiProvider
import app.payment.PaymentLauncher
import base.core.BaseActivity
import base.net.ApiCallback
import base.net.RequestHelper
import base.util.AmountUtil
import base.util.DateUtil
import base.util.ToastUtil
import com.alibaba.android.arouter.launcher.ARouter
import razerdp.basepopup.BasePopupWindow
import java.util.Objects

class SvipPayPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    /**
     * Replaced on every bindVip call. It receives the plan price only after the open-SVIP request
     * succeeds.
     */
    private var priceCallback: ((Long) -> Unit)? = null
    private var selectedVip: SvipListBean? = null
    private var isRenewal: Boolean = false
    /**
     * Stays null until merchant info arrives. While it is null, submitVipOrder sends no
     * openVipTradeType and the pay label keeps its layout text.
     */
    private var historyOpenVip: Boolean? = null
    /**
     * Filled asynchronously by the static resource load. Until then, tapping the agreement link
     * does nothing.
     */
    private var commonBean: StaticCommonBean? = null

    /**
     * Set by a successful pre-order and read by queryOrderStatus, which queries nothing while it
     * is null.
     */
    var preOrder: PreOrderDetail? = null

    private val agreeCheckBox = findViewById<CheckBox>(R.id.cvAgree)
    private val privacyText = findViewById<TextView>(R.id.tvPrivacy)
    private val closeButton = findViewById<ImageView>(R.id.ivClose)
    private val payText = findViewById<TextView>(R.id.tvPay)
    private val payLayout = findViewById<View>(R.id.rlPay)
    private val priceText = findViewById<TextView>(R.id.tvBtnPrice)

    val pollWhat = 101

    /**
     * Counts the polls left after the first status query. startBillPayment resets it to 2, so one
     * payment leads to at most three queries.
     */
    var retryCount: Int = 2
    private val activity = context as BaseActivity

    /**
     * Only messages with pollWhat trigger a query. Each query callback schedules at most one
     * follow-up, so the polls for one payment run one after another.
     */
    var pollHandler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == pollWhat) {
                queryOrderStatus()
            }
            return false
        }
    })

    init {
        setPopupGravity(Gravity.BOTTOM)
        // Outside taps do not close the popup, so it stays up through loading and polling. It
        // closes from the close icon or when a payment result is shown.
        setOutSideDismiss(false)
        StaticResourceLoader.loadStaticResources(object : StaticResourceLoader.ResourcesCallback {
            override fun onResourcesLoaded(resources: AppStaticData) {
                commonBean = resources.kssVipProtocol
            }
        })

        closeButton.setOnClickListener(this)
        payLayout.setOnClickListener(this)

        setupPrivacyText()
    }

    /**
     * Unticks the agreement box on every call, so the user must tick it again for each plan before
     * paying.
     */
    fun bindVip(renewal: Boolean, bean: SvipListBean, priceCallback: ((Long) -> Unit)? = null) {
        isRenewal = renewal
        selectedVip = bean
        this.priceCallback = priceCallback
        priceText.text = "¥${AmountUtil.formatAmount(selectedVip?.vipPrice ?: 0)}"
        agreeCheckBox.isChecked = false
        showPopupWindow()
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.svip_pay_explain_popup)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Both pay routes are reached only from this branch with the box ticked, so the
            // auto-renew flags they send are always 1.
            R.id.rlPay -> if (agreeCheckBox.isChecked) {
                if (isRenewal) {
                    submitVipOrder()
                } else {
                    subscribeAutoRenew()
                }
            } else {
                ToastUtil.show("请阅读并勾选自动续费协议后支付")
            }

            R.id.ivClose -> dismiss()
        }
    }

    private fun setupPrivacyText() {
        val spannableString =
            SpannableStringBuilder("阅读并同意《SVIP及自动续费协议》")
        val clickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                commonBean?.let {
                    ARouter.getInstance().build("/business/commonWeb")
                        .withString("path", it.resValue)
                        .withString("title", it.resName)
                        .navigation()
                }
            }
        }
        // Offsets 5 to 18 run from the opening bracket to the end of the 18-character text. Both
        // spans must move together if the wording changes.
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    getContext(),
                    com.galbevo.commonbase.R.color.common_text_orange
                )
            ), 5, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(clickSpan, 5, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyText.text = spannableString
        // Without LinkMovementMethod the ClickableSpan does not react to taps.
        privacyText.movementMethod = LinkMovementMethod.getInstance()

        // The observer is tied to the hosting activity's lifecycle, not the popup's, so it keeps
        // updating the label while that activity lives.
        MerchantInfoManager.getLazyInstance().getMerchantInfo().observe(
            getContext() as FragmentActivity
        ) { merchantInfo ->
            historyOpenVip = merchantInfo?.isHistoryOpenVip
            historyOpenVip?.let {
                // The true and false cases get different button wording, and both mention card
                // payment.
                payText.text = "${if (it) "确认续费" else "确认开通"}（刷卡支付）"
            }
        }

    }

    private fun subscribeAutoRenew() {
        val map = HashMap<String, Any?>()
        map["isAutoRenew"] = if (agreeCheckBox.isChecked) 1 else 0
        map["amount"] = selectedVip?.vipPrice ?: 0
        map["vipConfigId"] = selectedVip?.id ?: "0"
        (getContext() as BaseActivity).showLoading()
        requestWithLifecycle(
            (ApiClient.getKssApi().openSvip(
                RequestHelper.mapToRawBody(map)
            )), getContext() as BaseActivity,
            object : ApiCallback<ResponseInfo<Objects>>(getContext() as BaseActivity) {
                override fun onNext(t: ResponseInfo<Objects>) {
                    (getContext() as BaseActivity).hideLoading()
                    // On success the merchant info is refreshed, which runs the label observer
                    // again, and the caller receives the price. A non-success result only hides
                    // loading and leaves the popup open.
                    if (t.isSuccessResult) {
                        MerchantInfoManager.getLazyInstance().requestMerchantInfo()
                        priceCallback?.invoke(selectedVip?.vipPrice ?: 0)
                    }
                }

                override fun onError(e: Throwable) {
                    (getContext() as BaseActivity).hideLoading()
                    super.onError(e)
                }
            })
    }

    fun queryOrderStatus() {
        preOrder?.let {
            val map = HashMap<String, Any>()
            map["outTradeNo"] = it.outTradeNo
            // The lookup sends only the year and month of the order time, reformatted from the
            // fourteen-digit timestamp pattern.
            map["tradeDate"] = DateUtil.formatDate(
                it.payOrderTime, "yyyyMMddHHmmss",
                "yyyyMM"
            )
            requestWithLifecycle(
                (TradeApiProvider.getTradeApi().queryOrder(RequestHelper.mapToRawBody(map))),
                activity,
                object : ApiCallback<ResponseInfo<OrderQueryResult>>() {
                    override fun onNext(t: ResponseInfo<OrderQueryResult>) {
                        activity.hideLoading()
                        if (t.isSuccessResult) {
                            // Trace: retryCount starts at 2, so status 300 reschedules twice (2 to
                            // 1, then 1 to 0). A third 300 falls through to the result screen
                            // carrying that status.
                            if (t.data.orderStatus == 300 && retryCount != 0) {
                                retryCount--
                                pollHandler.sendEmptyMessageDelayed(pollWhat, 1000)
                            } else {
                                openPayResult(t.data)
                                MerchantInfoManager.getLazyInstance().requestMerchantInfo()
                                dismiss()
                            }
                        } else if (retryCount != 0) {
                            // A failed query is asked again, as a pending one is.
                            retryCount--
                            pollHandler.sendEmptyMessageDelayed(pollWhat, 1000)
                        }

                    }

                    override fun onError(e: Throwable) {
                        activity.hideLoading()
                        super.onError(e)
                        // Once retries run out, an error or non-success result ends polling with
                        // loading hidden, the popup still open and no result screen.
                        if (retryCount != 0) {
                            retryCount--
                            pollHandler.sendEmptyMessageDelayed(pollWhat, 1000)
                        }
                    }
                })
        }
    }

    fun openPayResult(result: OrderQueryResult) {
        // The whole query result goes in as one extra, so OrderQueryResult must be a type an
        // Intent can carry.
        val intent = Intent(activity, VipPayResultActivity::class.java)
        intent.putExtra("result", result)
        getContext().startActivity(intent)
    }

    private fun submitVipOrder() {
        selectedVip?.let {
            val map = HashMap<String, Any?>()
            // The trade type is left out of the map while merchant info has not arrived.
            historyOpenVip?.let { vipType ->
                map["openVipTradeType"] = if (vipType) 200 else 100
            }

            map["vipConfigId"] = it.id
            map["autoRenewal"] = if (agreeCheckBox.isChecked) 1 else 0
            map["amount"] = it.vipPrice
            map["payType"] = 400
            activity.showLoading()
            val subscribe = TradeApiProvider.getTradeApi().preOrder(RequestHelper.mapToRawBody(map))

            requestWithLifecycle(subscribe, activity,
                object : ApiCallback<ResponseInfo<PreOrderDetail>>() {
                    override fun onNext(t: ResponseInfo<PreOrderDetail>) {
                        activity.hideLoading()
                        if (t.isSuccessResult) {
                            preOrder = t.data
                            // Payment starts only after a successful pre-order, using its trade
                            // number as the bill order id, so later polls query that same order.
                            startBillPayment(t.data.outTradeNo, it)
                        }
                    }

                    override fun onError(e: Throwable) {
                        activity.hideLoading()
                        super.onError(e)
                    }
                })


        }
    }

    fun startBillPayment(orderId: String, bean: SvipListBean) {
        // The amount is the plan price turned into a plain string of its raw value.
        val data: BLConsumeMsg = BLCPConsumeMsg()
        data.orderId = orderId
        data.amt = bean.vipPrice.toString()
        val request = BLPaymentRequest<BLConsumeMsg>()
        request.data = data
        PaymentLauncher.startPayment(
            activity, request,
            object : BillPaymentCallback {
                override fun onCancel(data: String) {
                    Logger.d("=== cancelData: $data")
                }

                override fun onFailed(data: String) {
                    Logger.d("=== failedData: $data")
                    // Malformed JSON or an empty string gives null, which leaves an empty toast
                    // message.
                    val mposResult = runCatching { Gson().fromJson(data, MposResult::class.java) }.getOrNull()
                    val msg = mposResult?.msg ?: ""
                    activity.showToast(msg)
                }

                override fun onSuccess(data: String) {
                    // Loading stays up for the whole polling run and is hidden by each query
                    // callback. The retry budget is reset here, before the first query runs one
                    // second later.
                    activity.showLoading()
                    retryCount = 2
                    pollHandler.sendEmptyMessageDelayed(pollWhat, 1000)
                    Logger.d("=== successData: $data")
                }
            }
        )
    }


}
