/*
 * Loads the withdrawal rule, shows it and submits the entered amount. The amount field accepts at
 * most eight characters through an amount filter. applyCash converts the yuan text to fen and
 * sends it. Only a successful answer closes the screen, and the reward screen then reloads on
 * resume.
 */
package com.galbevo.trade.ui.reward

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.api2.TradeApiProvider
import app.merchant.info.MerchantInfoManager
import app.resource.requestWithLifecycle
import app.ui.injection.InjectActivity
import app.ui.injection.reward.WithdrawActivityInjector
import base.net.ApiCallback
import base.net.RequestHelper
import base.util.AmountInputFilter
import base.util.AmountUtil
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.trade.R
import com.galbevo.trade.entity.WithdrawRule
import javax.inject.Inject

/**
 * 提现: withdraws an amount of the reward balance to the settlement card. The backend checks the
 * amount against its rule, which the screen shows.
 */
class WithdrawActivity : InjectActivity() {

    /**
     * The component must be a WithdrawActivityInjector; it supplies mAppCache.
     */
    override fun injectMembers(component: Any) {
        (component as WithdrawActivityInjector).inject(this)
    }
    @Inject
    lateinit var mAppCache: MerchantInfoManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trade_activity_withdraw)
        setStatusBarColor(R.color.common_bg_white, true)
        initTitle(true, "提现")
        findViewById<EditText>(R.id.etAmount).filters = arrayOf(AmountInputFilter(), InputFilter.LengthFilter(8))
        findViewById<View>(R.id.tvSubmit).setOnClickListener { applyCash() }
        loadWithdrawRule()
    }

    fun loadWithdrawRule() {
        showLoading()
        val observable = TradeApiProvider.getTradeApi().getWithdrawRule(RequestHelper.commonParams())
        requestWithLifecycle(observable, this, object : ApiCallback<ResponseInfo<WithdrawRule>>(this) {
            override fun onNext(t: ResponseInfo<WithdrawRule>) {
                if (t.isSuccessResult) {
                    val rule = t.data!!
                    // isCashAmount is shown as received, while the single-withdrawal limits below
                    // go through toYuanText and the fee through formatFee.
                    findViewById<TextView>(R.id.tvCashAmount).text = "可提现金额" + rule.isCashAmount + "元"
                    findViewById<TextView>(R.id.tvRule).text = "单笔" + AmountUtil.toYuanText(rule.lowAmount) + " - " +
                            AmountUtil.toYuanText(rule.maxAmount) + "元，手续费" + AmountUtil.formatFee(rule.tradeFee) +
                            "元/笔，" + rule.beforeArrivalTime
                }
            }
        })
    }

    fun applyCash() {
        val text = findViewById<EditText>(R.id.etAmount).text.toString()
        // Only an empty field is caught here; the limits are left to the backend.
        if (text.isEmpty()) {
            showToast("请填写金额")
            return
        }
        showLoading()
        val params = HashMap<String, Any>()
        // Yuan are turned into fen with rounding, so "12.3" gives 1230 and "12.345" gives 1235.
        params["tradeAmount"] = Math.round(text.toDouble() * 100)
        val observable = TradeApiProvider.getTradeApi().applyCash(RequestHelper.mapToRawBody(params))
        requestWithLifecycle(observable, this, object : ApiCallback<ResponseInfo<*>>(this) {
            override fun onNext(t: ResponseInfo<*>) {
                // A failed result leaves the screen open with the amount kept.
                if (t.isSuccessResult) {
                    showToast("提现申请已提交")
                    finish()
                }
            }
        })
    }
}
