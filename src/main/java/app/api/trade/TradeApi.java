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
 * Retrofit service: each call POSTs its body as given to a path relative to the client's base URL.
 * Each response is parsed into ResponseInfo with the payload type declared here.
 */
public interface TradeApi {

    /**
     * 查询交易限额
     */
    @POST("merchant/paymentLimit")
    l_2<ResponseInfo<TransLimitResult>> getPaymentLimit(@Body c0_2 body);

    /**
     * 下单
     */
    @POST("pay/preOrder")
    l_2<ResponseInfo<PreOrderDetail>> preOrder(@Body c0_2 body);

    /**
     * 下单
     */
    @POST("pay/scanPay")
    l_2<ResponseInfo<PreOrderDetail>> scanPay(@Body c0_2 body);

    @POST("pay/orderQuery")
    l_2<ResponseInfo<OrderQueryResult>> queryOrder(@Body c0_2 body);

    @POST("amount/trans")
    l_2<ResponseInfo<PageDataBean>> getTransList(@Body c0_2 body);

    @POST("merchant/guide/resource")
    l_2<ResponseInfo<List<DrainageBean>>> getGuideResources(@Body c0_2 body);

    @POST("account/info")
    l_2<ResponseInfo<AccountInfo>> getAccountInfo(@Body c0_2 body);

    /**
     * Record lists arrive as PagingBean, while getTransList declares PageDataBean; the two are
     * separate types.
     */
    @POST("account/cashRecord")
    l_2<ResponseInfo<PagingBean<WithdrawRecordBean>>> getWithdrawRecords(@Body c0_2 body);

    @POST("account/merCashConfig")
    l_2<ResponseInfo<WithdrawRule>> getWithdrawRule(@Body c0_2 body);

    /**
     * Declared with the raw ResponseInfo type, so no payload type is parsed.
     */
    @POST("account/applyCash")
    l_2<ResponseInfo> applyCash(@Body c0_2 body);

    @POST("pay/placeCToBOrder")
    l_2<ResponseInfo<CtoBOrderDetail>> placeCToBOrder(@Body c0_2 body);

    @POST("pay/placeBToCOrder")
    l_2<ResponseInfo<BtoCOrderDetail>> placeBToCOrder(@Body c0_2 body);


    @POST("merchant/quota")
    l_2<ResponseInfo<QuotaRateInfo>> getQuota(@Body c0_2 body);

    @POST("amount/transCount")
    l_2<ResponseInfo<QuotaAmountInfo>> getTransCount(@Body c0_2 body);

    /**
     * Paths mix snake_case and camelCase; each must match the server path exactly.
     */
    @POST("amount/mer_trade_ticket_url")
    l_2<ResponseInfo<TradeTickerInfo>> getTradeTicketUrl(@Body c0_2 body);

    @POST("account/balanceDetails")
    l_2<ResponseInfo<PagingBean<BalanceDetailBean>>> getBalanceDetails(@Body c0_2 body);

    @POST("amount/trans_detail")
    l_2<ResponseInfo<TradeDetail>> getTransDetail(@Body c0_2 body);

    @POST("account/cashDetail")
    l_2<ResponseInfo<WithdrawDetail>> getWithdrawDetail(@Body c0_2 body);
}
