/*
 * Loads and shows one trade, named by the id and month extras. The request is tied to this
 * activity's lifecycle, and only a successful result is drawn. showTrade fills each field, with
 * both timestamps turned from their yyyyMMddHHmmss digits into a readable date and time by time.
 */
package com.galbevo.trade.ui.account

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.api2.TradeApiProvider
import app.resource.requestWithLifecycle
import base.core.BaseActivity
import base.net.ApiCallback
import base.net.RequestHelper
import base.util.AmountUtil
import base.util.DateUtil
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.trade.R
import com.galbevo.trade.entity.TradeDetail

/**
 * 交易详情 (/trade/tradeDetail): one trade (amount/trans_detail), named by the extras id and time
 * (its month, yyyyMM).
 */
class TradeDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trade_activity_trade_detail)
        setStatusBarColor(R.color.common_bg_white, true)
        initTitle(true, "交易详情")
        // Missing extras put null values into the request body as they stand.
        val params = hashMapOf("id" to intent.getStringExtra("id"), "tradeDate" to intent.getStringExtra("time"))
        showLoading()
        val observable = TradeApiProvider.getTradeApi().getTransDetail(RequestHelper.mapToRawBody(params))
        requestWithLifecycle(observable, this, object : ApiCallback<ResponseInfo<TradeDetail>>(this) {
            override fun onNext(t: ResponseInfo<TradeDetail>) {
                if (t.isSuccessResult) {
                    // A successful result with no data throws NullPointerException here.
                    showTrade(t.data!!)
                }
            }
        })
    }

    private fun showTrade(trade: TradeDetail) {
        setText(R.id.tvAmount, AmountUtil.formatAmount(trade.amount))
        setText(R.id.tvTradeStatus, trade.transStatus.name)
        findViewById<View>(R.id.tvVipTag).visibility = if (trade.isSVipTrans) View.VISIBLE else View.GONE
        // The tail-number part is left out when cardNum is empty.
        setText(R.id.tvDesc, "${trade.settleType.name} ${trade.channel.name}" + if (trade.cardNum.isEmpty()) "" else " 尾号${trade.cardNum}")
        setText(R.id.tvEntryMode, "交易方式：${trade.entryMode.name}")
        setText(R.id.tvCreateTime, "下单时间：" + time(trade.createTime))
        setText(R.id.tvTransTime, "交易时间：" + time(trade.transTime))
        setText(R.id.tvOrderNo, "交易编号：${trade.id}")
    }

    private fun setText(id: Int, text: String) {
        findViewById<TextView>(id).text = text
    }

    /**
     * Reads the Long as yyyyMMddHHmmss digits and returns yyyy-MM-dd HH:mm:ss text.
     */
    private fun time(time: Long) = DateUtil.convertFormat(time.toString(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss")
}
