/*
 * Retrofit declaration of the merchant card and certification endpoints. Every call posts a
 * prebuilt RequestBody to a relative path and returns an RxJava Observable of ResponseInfo. Each
 * ResponseInfo is typed with the endpoint's data class, or left raw where none is declared. No
 * request is sent until the returned Observable is subscribed.
 */
package app.auth.net.api;

import com.galbevo.auth.entity.BankCardResult;
import com.galbevo.auth.entity.BankInfo;
import com.galbevo.auth.entity.BindCardApply;
import com.galbevo.auth.entity.IdCardResult;
import com.galbevo.auth.entity.QuestionInfoBean;
import com.galbevo.auth.entity.StepResult;
import com.galbevo.commonbusiness.entity.PagingBean;
import com.galbevo.commonbusiness.entity.ResponseInfo;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BankCardApi {

    /**
     * 认证轧差卡
     */
    @POST("merchant/cert/trans_card")
    Observable<ResponseInfo> transCard(@Body RequestBody body);

    /**
     * 获取轧差卡列表
     */
    @POST("merchant/cert/find_trans_card")
    Observable<ResponseInfo<PagingBean<BankInfo>>> findTransCard(@Body RequestBody body);

    /**
     * 获取签约卡列表
     */
    @POST("merchant/cert/find_sign_card")
    Observable<ResponseInfo<PagingBean<BankInfo>>> findSignCard(@Body RequestBody body);

    /**
     * 获取信用卡卡列表
     */
    @POST("merchant/cert/find_credit_card")
    Observable<ResponseInfo<PagingBean<BankInfo>>> findCreditCard(@Body RequestBody body);

    /**
     * Posts to merchant/bank_card_bin and returns a BankCardResult, the same type the bank card
     * OCR call returns.
     */
    @POST("merchant/bank_card_bin")
    Observable<ResponseInfo<BankCardResult>> bankCardBin(@Body RequestBody body);

    /**
     * Returns a raw ResponseInfo with no declared data type.
     */
    @POST("merchant/settle_card/modify")
    Observable<ResponseInfo> modifySettleCard(@Body RequestBody body);

    /**
     * The two OCR calls return IdCardResult and BankCardResult respectively for the submitted
     * body.
     */
    @POST("merchant/ocr/idCard")
    Observable<ResponseInfo<IdCardResult>> ocrIdCard(@Body RequestBody body);

    @POST("merchant/ocr/bankCard")
    Observable<ResponseInfo<BankCardResult>> ocrBankCard(@Body RequestBody body);

    /**
     * Returns a StepResult, unlike the numbered up/step calls and up/commit below, which declare
     * no data type.
     */
    @POST("merchant/upInfo")
    Observable<ResponseInfo<StepResult>> upInfo(@Body RequestBody body);

    @POST("merchant/update/id_card")
    Observable<ResponseInfo> updateIdCard(@Body RequestBody body);

    @POST("merchant/up/step1")
    Observable<ResponseInfo> upStep1(@Body RequestBody body);

    @POST("merchant/up/step3")
    Observable<ResponseInfo> upStep3(@Body RequestBody body);

    @POST("merchant/up/step4")
    Observable<ResponseInfo> upStep4(@Body RequestBody body);

    @POST("merchant/up/commit")
    Observable<ResponseInfo> upCommit(@Body RequestBody body);
    /**
     * 获取解冻问题
     */
    @POST("freeze/qoFreezeQuestion")
    Observable<ResponseInfo<QuestionInfoBean>> freezeQuestion(@Body RequestBody body);

    /**
     * Credit card certification with an untyped result, followed by an apply call and a confirm
     * call that both return BindCardApply.
     */
    @POST("merchant/cert/credit_card")
    Observable<ResponseInfo> creditCard(@Body RequestBody body);

    @POST("merchant/creditCardApply")
    Observable<ResponseInfo<BindCardApply>> creditCardApply(@Body RequestBody body);

    @POST("merchant/creditCardAuthConfirm")
    Observable<ResponseInfo<BindCardApply>> creditCardAuthConfirm(@Body RequestBody body);
}
