/*
 * Declares the trade HTTP endpoints as a Retrofit interface. Each method sends the caller's
 * RequestBody as the body of a POST to its relative path. It returns an RxJava Observable of a
 * ResponseInfo envelope that carries that endpoint's typed result. Paths resolve against the base
 * URL of the Retrofit instance that creates the interface. Nothing here adds headers or query
 * values, so the caller sets the body's content and media type.
 */
package app.api.trade;

import com.galbevo.commonbusiness.entity.PagingBean;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.trade.entity.AccountInfo;
import com.galbevo.trade.entity.BalanceDetailBean;
import com.galbevo.trade.entity.BtoCOrderDetail;
import com.galbevo.trade.entity.CtoBOrderDetail;
import com.galbevo.trade.entity.DrainageBean;
import com.galbevo.trade.entity.OrderQueryResult;
import com.galbevo.trade.entity.PageDataBean;
import com.galbevo.trade.entity.PreOrderDetail;
import com.galbevo.trade.entity.QuotaAmountInfo;
import com.galbevo.trade.entity.QuotaRateInfo;
import com.galbevo.trade.entity.TradeDetail;
import com.galbevo.trade.entity.TradeTickerInfo;
import com.galbevo.trade.entity.TransLimitResult;
import com.galbevo.trade.entity.WithdrawDetail;
import com.galbevo.trade.entity.WithdrawRecordBean;
import com.galbevo.trade.entity.WithdrawRule;

import java.util.List;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Every method takes the whole request as one RequestBody, so a change to request fields is made
 * where callers build that body, not in this interface.
 */
public interface TradeApi {

    /**
     * 查询交易限额
     */
    @POST("merchant/paymentLimit")
    Observable<ResponseInfo<TransLimitResult>> getPaymentLimit(@Body RequestBody body);

    /**
     * 下单
     */
    @POST("pay/preOrder")
    Observable<ResponseInfo<PreOrderDetail>> preOrder(@Body RequestBody body);

    /**
     * 下单
     */
    @POST("pay/scanPay")
    Observable<ResponseInfo<PreOrderDetail>> scanPay(@Body RequestBody body);

    @POST("pay/orderQuery")
    Observable<ResponseInfo<OrderQueryResult>> queryOrder(@Body RequestBody body);

    /**
     * Returns a page of transactions as PageDataBean, not the PagingBean wrapper that the record
     * and balance endpoints use.
     */
    @POST("amount/trans")
    Observable<ResponseInfo<PageDataBean>> getTransList(@Body RequestBody body);

    /**
     * The payload is a plain List with no paging wrapper around it.
     */
    @POST("merchant/guide/resource")
    Observable<ResponseInfo<List<DrainageBean>>> getGuideResources(@Body RequestBody body);

    @POST("account/info")
    Observable<ResponseInfo<AccountInfo>> getAccountInfo(@Body RequestBody body);

    /**
     * Paged result; any page parameters must travel inside the request body, since the method
     * takes no other argument.
     */
    @POST("account/cashRecord")
    Observable<ResponseInfo<PagingBean<WithdrawRecordBean>>> getWithdrawRecords(@Body RequestBody body);

    @POST("account/merCashConfig")
    Observable<ResponseInfo<WithdrawRule>> getWithdrawRule(@Body RequestBody body);

    /**
     * Declared with a raw ResponseInfo, so callers get only the envelope and no typed payload.
     */
    @POST("account/applyCash")
    Observable<ResponseInfo> applyCash(@Body RequestBody body);

    @POST("pay/placeCToBOrder")
    Observable<ResponseInfo<CtoBOrderDetail>> placeCToBOrder(@Body RequestBody body);

    @POST("pay/placeBToCOrder")
    Observable<ResponseInfo<BtoCOrderDetail>> placeBToCOrder(@Body RequestBody body);


    @POST("merchant/quota")
    Observable<ResponseInfo<QuotaRateInfo>> getQuota(@Body RequestBody body);

    @POST("amount/transCount")
    Observable<ResponseInfo<QuotaAmountInfo>> getTransCount(@Body RequestBody body);

    @POST("amount/mer_trade_ticket_url")
    Observable<ResponseInfo<TradeTickerInfo>> getTradeTicketUrl(@Body RequestBody body);

    /**
     * Paged like getWithdrawRecords, but holding BalanceDetailBean items.
     */
    @POST("account/balanceDetails")
    Observable<ResponseInfo<PagingBean<BalanceDetailBean>>> getBalanceDetails(@Body RequestBody body);

    @POST("amount/trans_detail")
    Observable<ResponseInfo<TradeDetail>> getTransDetail(@Body RequestBody body);

    @POST("account/cashDetail")
    Observable<ResponseInfo<WithdrawDetail>> getWithdrawDetail(@Body RequestBody body);
}
