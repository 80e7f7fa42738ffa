/*
 * Shows the reward balance and its entries, and opens the withdraw screen. onResume runs both
 * loads each time the screen shows, so returning from a withdrawal redraws both. The balance
 * request shows the loading state, and each result is drawn only when successful.
 */
package com.galbevo.trade.ui.reward

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api2.TradeApiProvider
import app.merchant.info.MerchantInfoManager
import app.resource.requestWithLifecycle
import app.trade.adapter.BalanceDetailAdapter
import app.ui.injection.InjectActivity
import app.ui.injection.reward.MyRewardActivityInjector
import base.net.ApiCallback
import base.net.RequestHelper
import base.util.AmountUtil
import com.galbevo.commonbusiness.entity.PagingBean
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.trade.R
import com.galbevo.trade.entity.AccountInfo
import com.galbevo.trade.entity.BalanceDetailBean
import javax.inject.Inject

/**
 * 我的奖励 (/trade/reward): the reward balance, its entries (device rewards in, withdrawals out)
 * and the way to withdraw it.
 */
class MyRewardActivity : InjectActivity() {

    /**
     * The component must be a MyRewardActivityInjector; it supplies mAppCache.
     */
    override fun injectMembers(component: Any) {
        (component as MyRewardActivityInjector).inject(this)
    }
    @Inject
    lateinit var mAppCache: MerchantInfoManager

    /**
     * Created with the activity, so it exists before onCreate hands it to the list.
     */
    private val detailAdapter = BalanceDetailAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trade_activity_my_reward)
        setStatusBarColor(R.color.common_bg_white, true)
        initTitle(true, "我的奖励")
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@MyRewardActivity)
            adapter = detailAdapter
        }
        findViewById<View>(R.id.tvWithdraw).setOnClickListener {
            startActivity(Intent(this, WithdrawActivity::class.java))
        }
    }

    // Loaded each time the screen shows, so a withdrawal made meanwhile is counted.
    override fun onResume() {
        super.onResume()
        loadAccountInfo()
        loadBalanceDetails()
    }

    fun loadAccountInfo() {
        showLoading()
        val observable = TradeApiProvider.getTradeApi().getAccountInfo(RequestHelper.commonParams())
        requestWithLifecycle(observable, this, object : ApiCallback<ResponseInfo<AccountInfo>>(this) {
            override fun onNext(t: ResponseInfo<AccountInfo>) {
                if (t.isSuccessResult) {
                    // A successful result without data throws NullPointerException here.
                    findViewById<TextView>(R.id.tvBalance).text = AmountUtil.formatBalance(t.data!!.balanceAmount)
                }
            }
        })
    }

    fun loadBalanceDetails() {
        val observable = TradeApiProvider.getTradeApi().getBalanceDetails(RequestHelper.commonParams())
        requestWithLifecycle(observable, this, object : ApiCallback<ResponseInfo<PagingBean<BalanceDetailBean>>>(this) {
            override fun onNext(t: ResponseInfo<PagingBean<BalanceDetailBean>>) {
                if (t.isSuccessResult) {
                    // Missing data becomes an empty list, which clears the shown entries.
                    detailAdapter.setData(t.data?.data ?: emptyList())
                }
            }
        })
    }
}
