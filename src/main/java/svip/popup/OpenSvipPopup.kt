/*
 * Shows a bottom-anchored popup where the user picks an SVIP plan, accepts the auto-renewal
 * agreement and pays by card. A tap on the open button calls requestCreateOrder, which posts a
 * pre-order and hands its outTradeNo and price to startPay. A successful payment schedules message
 * 101 on the handler, which runs queryOrderStatus. That method polls again while the order reports
 * status 300, then opens the result screen, refreshes merchant info and closes the popup. The
 * steps share selectedVip, preOrder, retryCount and historyOpenVip, and historyOpenVip is filled
 * in later from a LiveData observer.
 */
package svip.popup

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.AppStaticData
import app.resource.StaticResourceLoader
import app.resource.requestWithLifecycle
import app.merchant.info.MerchantInfoManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback
import com.dalvonor.smartpos.sdk.api.model.BLCPConsumeMsg
import com.dalvonor.smartpos.sdk.api.model.BLConsumeMsg
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.galbevo.commonbase.widget.HcTextView
import com.galbevo.commonbusiness.entity.MerchantInfo
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.kuaiqianbiz.R
import com.galbevo.kuaiqianbiz.entity.SvipListBean
import com.galbevo.kuaiqianbiz.ui.vip.VipPayResultActivity
import com.galbevo.sdkmpos.entity.MposResult
import com.galbevo.trade.entity.OrderQueryResult
import com.galbevo.trade.entity.PreOrderDetail
import base.core.BaseActivity
import base.net.ApiCallback
import base.net.RequestHelper
import base.util.DateUtil
import base.util.ToastUtil
import base.util.LogUtil
import app.payment.PaymentLauncher
import razerdp.basepopup.BasePopupWindow
import svip.adapter.VipTypeAdapter
import app.api2.TradeApiProvider

class OpenSvipPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    /**
     * Cast from the constructor's context, so the popup must be built with a BaseActivity or
     * construction throws; initViews also needs that context to be a FragmentActivity.
     */
    val hostActivity: BaseActivity
    private val vipTypeList: RecyclerView
    private val priceDetailView: TextView
    val openSvipView: HcTextView
    private val agreeCheckBox: CheckBox
    private val privacyView: TextView
    var pricePopup: SvipDetailPopup? = null
    var vipTypeAdapter: VipTypeAdapter ?= null
    /**
     * Set only by tapping a plan, and requestCreateOrder does nothing while it is null.
     */
    var selectedVip: SvipListBean? = null
    /**
     * The initial value skips this setter; later assignments also push the list into the adapter,
     * which initViews creates during construction.
     */
    var vipList: ArrayList<SvipListBean> = ArrayList()
        set(arrayList) {
            field = arrayList
            vipTypeAdapter?.setList(arrayList)
        }
    var preOrder: PreOrderDetail? = null

    val queryWhat = 101
    /**
     * Null until merchant info arrives; it picks the button label and the openVipTradeType sent
     * with the pre-order.
     */
    private var historyOpenVip: Boolean ?= null

    var agreement: StaticCommonBean ?=null

    /**
     * Built with the Handler(Callback) constructor, which uses the creating thread's Looper.
     * Returning false lets the Handler's own handleMessage run after this callback.
     */
    val handler: Handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            queryWhat -> queryOrderStatus()
        }
        false
    })

    /**
     * Number of extra polls allowed while status is 300; onSuccess resets it before each payment's
     * polling.
     */
    var retryCount = 2

    init {
        setPopupGravity(Gravity.BOTTOM)
        hostActivity = context as BaseActivity
        vipTypeList = findViewById(R.id.rvVipType)
        priceDetailView = findViewById(R.id.tvPriceDetail)
        openSvipView = findViewById(R.id.tvOpenSvip)
        agreeCheckBox = findViewById(R.id.cvAgree)
        privacyView = findViewById(R.id.tvPrivacy)
        openSvipView.setOnClickListener(this)
        // Loads in the background; until the callback sets agreement, tapping the agreement link
        // does nothing.
        StaticResourceLoader.loadStaticResources(object : StaticResourceLoader.ResourcesCallback {
            override fun onResourcesLoaded(staticData: AppStaticData) {
                agreement = staticData.kssVipProtocol
            }
        })
        // Must run after the findViewById calls above, because it wires listeners onto those
        // views.
        initViews()
    }

    fun initViews() {
        vipTypeAdapter = VipTypeAdapter()
        vipTypeList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        vipTypeList.adapter = vipTypeAdapter

        // A new detail popup is built on each tap, so it shows whatever vipList holds at that
        // moment.
        priceDetailView.setOnClickListener { _ ->
            pricePopup = SvipDetailPopup(context)
            pricePopup?.setVipList(vipList)
            pricePopup?.showPopupWindow()
        }

        vipTypeAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val svip: SvipListBean = adapter.data[position] as SvipListBean
                selectedVip = svip
                // Moving from item 0 to item 2 sets selectPosition to 2, then rebinds items 2 and
                // 0 so only item 2 draws as selected. Tapping the current item still updates
                // selectedVip.
                val lastPosition: Int = vipTypeAdapter!!.selectPosition
                if (lastPosition != position) {
                    //设置选中项的位置，注意是在取消选中之前
                    vipTypeAdapter!!.selectPosition = position
                    vipTypeAdapter!!.notifyItemChanged(position)
                    //取消上一个item的选中状态
                    vipTypeAdapter!!.notifyItemChanged(lastPosition)
                }
            }
        })
        val builder = SpannableStringBuilder()
        builder.append("阅读并同意《SVIP及自动续费协议》，到期自动续费，可随时取消")
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                agreement?.let {
                    val postcard = ARouter.getInstance().build("/business/commonWeb")
                    postcard.withString("path", it.resValue)
                    postcard.withString("title", it.resName)
                    postcard.navigation()
                }
            }
        }
        // Indices 5 to 18 cover the book-title brackets and the 11-character title between them:
        // five leading characters, then the bracket at 5, the title at 6–16 and the closing
        // bracket at 17, with the end exclusive. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 5, 18, 33)
        builder.setSpan(clickableSpan, 5, 18, 33)
        with(privacyView) {
            text = builder
            // Without LinkMovementMethod, the ClickableSpan would never receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        val data: LiveData<MerchantInfo> = MerchantInfoManager.getLazyInstance().merchantInfo
        // Bound to the activity's lifecycle, so each new merchant info, including the refresh
        // after payment, relabels the button as renew or open.
        data.observe(context as FragmentActivity, Observer { merchantInfo ->
            historyOpenVip = merchantInfo?.isHistoryOpenVip
            historyOpenVip?.let {
                openSvipView.text = "${if (it) "立即续费" else "立即开通"}（刷卡支付）"
            }
        })

    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_open_svip)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvOpenSvip -> {
                // Ignores repeated taps in quick succession so one tap creates one order.
                if (hostActivity.isFastClick()) {
                    return
                }
                // Orders are created only with the agreement checked, so from this path
                // autoRenewal is always sent as 1.
                if (agreeCheckBox.isChecked) {
                    requestCreateOrder()
                } else {
                    ToastUtil.show("请阅读并勾选自动续费协议后支付", 1)
                }
            }
        }
    }

    fun requestCreateOrder() {
        selectedVip?.let { svip ->
            val map = HashMap<String, Any?>().apply {
                // The key is left out while historyOpenVip is unknown; a past opening sends 200,
                // otherwise 100.
                historyOpenVip?.let {
                    put("openVipTradeType", if (it) 200 else 100)
                }
                put("vipConfigId", svip.id)
                put("autoRenewal", if (agreeCheckBox.isChecked) 1 else 0)
                put("amount", svip.vipPrice)
                put("payType", 400)
            }
            // Cleared in both onNext and onError. A non-success result only clears the loader and
            // starts no payment.
            hostActivity.showLoading()

            val create = TradeApiProvider.getTradeApi().preOrder(RequestHelper.mapToRawBody(map))
            requestWithLifecycle(create, hostActivity, object : ApiCallback<ResponseInfo<PreOrderDetail>>(){
                override fun onNext(t: ResponseInfo<PreOrderDetail>) {
                    hostActivity.hideLoading()
                    if ((t.isSuccessResult)) {
                        // Kept so queryOrderStatus can look up this same order after payment.
                        preOrder = t.data
                        startPay(t.data.outTradeNo, svip)
                    }
                }

                override fun onError(e: Throwable) {
                    hostActivity.hideLoading()
                    super.onError(e)
                }
            })
        }

    }

    fun queryOrderStatus() {
        preOrder?.let {
            val param = HashMap<String, Any>().apply {
                put("outTradeNo", it.outTradeNo)
                // Reduces the 14-digit yyyyMMddHHmmss pay time to its first six digits, year and
                // month, as the trade date.
                put("tradeDate", DateUtil.convertFormat(
                    it.payOrderTime,
                    "yyyyMMddHHmmss",
                    "yyyyMM"
                ))
            }
            val observable = TradeApiProvider.getTradeApi().queryOrder(RequestHelper.mapToRawBody(param))
            requestWithLifecycle(observable, hostActivity, object : ApiCallback<ResponseInfo<OrderQueryResult>>(){
                override fun onNext(t: ResponseInfo<OrderQueryResult>) {
                    // Hides the loader on every response, including those followed by another
                    // poll.
                    hostActivity.hideLoading()
                    if (t.isSuccessResult) {
                        //状态为300且还有重试次数时延迟再查
                        if (t.data.orderStatus == 300 && retryCount != 0) {
                            retryCount--
                            handler.sendEmptyMessageDelayed(queryWhat, 1000)
                        } else {
                            // Any other status, or 300 once retries are used up, ends here. The
                            // merchant refresh updates historyOpenVip through the observer.
                            startResultActivity(t.data)
                            MerchantInfoManager.getLazyInstance().requestMerchantInfo()
                            dismiss()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    hostActivity.hideLoading()
                    super.onError(e)
                }
            })
        }
    }

    fun startResultActivity(result: OrderQueryResult) {
        Intent(hostActivity, VipPayResultActivity::class.java).apply {
            putExtra("result", result)
        }.run {
            context.startActivity(this)
        }
    }

    /**
     * Wraps the pre-order number and the plan price, as a string, in a card-consume request for
     * the payment launcher.
     */
    fun startPay(orderId: String, bean: SvipListBean) {
        //订单信息
        val orderInfo: BLConsumeMsg = BLCPConsumeMsg()

        orderInfo.orderId = orderId
        orderInfo.amt = bean.vipPrice.toString()

        val requestParams: BLPaymentRequest<BLConsumeMsg> = BLPaymentRequest()

        requestParams.data = orderInfo

        PaymentLauncher.startPayment(hostActivity, requestParams,
            object : BillPaymentCallback {
                // Cancelling only logs; the popup stays open and no status query starts.
                override fun onCancel(cancelData: String?) {
                    LogUtil.d("=== cancelData: $cancelData")
                }

                override fun onFailed(failedData: String?) {
                    LogUtil.d("=== failedData: $failedData")
                    // Unparseable or null failure data yields null, so showError then gets an
                    // empty message.
                    val mposResult: MposResult? = runCatching { Gson().fromJson(failedData, MposResult::class.java) }.getOrNull()
                   hostActivity.showError(mposResult?.msg ?: "")
                }

                override fun onSuccess(successData: String?) {
                    hostActivity.showLoading()
                    // Resetting before scheduling gives every payment a fresh set of polls, and
                    // the first query runs 1 s later.
                    retryCount = 2
                    handler.sendEmptyMessageDelayed(queryWhat, 1000)
                    LogUtil.d("=== successData: $successData")
                }
            })
    }

}
