/*
 * Lists one month of trades with a header for picking the month and showing its totals. A month
 * change moves the shared Calendar and triggers a refresh. requestData then asks for page pageNum
 * of that month and shows the page and totals only on success. finishLoading always ends whichever
 * spinner the load type started, so a failed or erroring request does not leave it running.
 */
package com.galbevo.trade.ui.account

import android.view.View
import android.widget.TextView
import app.api2.TradeApiProvider
import app.resource.requestWithLifecycle
import app.trade.adapter.TradeListAdapter
import base.net.ApiCallback
import base.net.RequestHelper
import base.ui.LoadType
import base.util.AmountUtil
import base.util.DateUtil
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.ui.LoadMoreActivity
import com.galbevo.trade.R
import com.galbevo.trade.entity.PageDataBean
import com.galbevo.trade.entity.TradeInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 交易账本 (/trade/accountBook, home icon 1): the merchant's trades of one month (amount/trans), a
 * page at a time, under the month's successful count and amount; a trade opens its detail.
 */
class AccountBookActivity : LoadMoreActivity<PageDataBean, TradeInfo>() {

    /** The month shown; the header's buttons go a month back or on. */
    private val month = Calendar.getInstance()

    private lateinit var header: View

    override fun initData() {
        val tradeAdapter = TradeListAdapter()
        adapter = tradeAdapter
        recyclerView.adapter = tradeAdapter
        // The header is inflated against the list for its layout params but not attached, and the
        // adapter then places it above the trades.
        header = layoutInflater.inflate(R.layout.trade_header_account_book, recyclerView, false)
        tradeAdapter.addHeaderView(header)
        header.findViewById<View>(R.id.tvPrevMonth).setOnClickListener { showMonth(-1) }
        header.findViewById<View>(R.id.tvNextMonth).setOnClickListener { showMonth(1) }
        tradeAdapter.setOnItemClickListener { _, _, position ->
            val trade = tradeAdapter.getItem(position)
            ARouter.getInstance().build("/trade/tradeDetail")
                .withString("id", trade.id)
                .withString("time", DateUtil.convertFormat(trade.createTime.toString(), "yyyyMMddHHmmss", "yyyyMM"))
                .navigation()
        }
        showMonth(0)
    }

    /**
     * The Calendar is shared and changed in place, and a step of 0 just redraws the current month.
     * Calendar rolls the year, so -1 from January gives December of the year before.
     */
    private fun showMonth(step: Int) {
        month.add(Calendar.MONTH, step)
        header.findViewById<TextView>(R.id.tvMonth).text = SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(month.time)
        // Starting a refresh reloads the list for the month now set.
        refreshLayout.autoRefresh()
    }

    override fun requestData(loadType: LoadType) {
        // pageNum comes from the base class; ten trades are fetched per page for the month in
        // yyyyMM form.
        val params = hashMapOf<String, Any>("pageIndex" to pageNum, "pageSize" to 10,
            "tradeDate" to SimpleDateFormat("yyyyMM", Locale.CHINA).format(month.time))
        val observable = TradeApiProvider.getTradeApi().getTransList(RequestHelper.mapToRawBody(params))
        requestWithLifecycle(observable, this, object : ApiCallback<ResponseInfo<PageDataBean>>(this) {
            override fun onNext(t: ResponseInfo<PageDataBean>) {
                val page = t.data
                if (t.isSuccessResult && page != null) {
                    totalCount = page.pageData.dataTotal
                    // A pull-to-refresh replaces the list, and a load-more appends to it.
                    if (loadType == LoadType.PulltoRefresh) adapter.setList(page.pageData.data) else adapter.addData(page.pageData.data)
                    header.findViewById<TextView>(R.id.tvSuccessNo).text = "成功交易${page.successNo}笔"
                    header.findViewById<TextView>(R.id.tvSuccessAmount).text = "成功金额${AmountUtil.formatAmount(page.successAmount)}元"
                }
                // The spinner is ended on success and on a failed result alike; a failed result
                // passes false.
                finishLoading(loadType, t.isSuccessResult)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                finishLoading(loadType, false)
            }
        })
    }

    private fun finishLoading(loadType: LoadType, success: Boolean) {
        if (loadType == LoadType.PulltoRefresh) refreshLayout.finishRefresh(success) else refreshLayout.finishLoadMore(success)
    }
}
