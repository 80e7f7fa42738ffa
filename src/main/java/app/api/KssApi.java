package app.api;

import com.galbevo.commonbusiness.entity.LoginResult;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.kuaiqianbiz.entity.QuestionListBean;
import com.galbevo.kuaiqianbiz.entity.RateBean;
import com.galbevo.kuaiqianbiz.entity.SvipListBean;
import com.galbevo.kuaiqianbiz.entity.SvipRateBean;

import java.util.ArrayList;
import java.util.Objects;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The merchant account and SVIP API: login (one result per brand), logout, password reset, merged
 * settlement, web pages, and the SVIP plans, rates and opening.
 */
public interface KssApi {

    /** {phone, loginType 200 + password} or {phone, loginType 100 + smsCode}. */
    @POST("merchant/login")
    Observable<ResponseInfo<ArrayList<LoginResult>>> login(@Body RequestBody body);

    @POST("merchant/logout")
    Observable<ResponseInfo> logout(@Body RequestBody body);

    /** {phone, smsCode, newPwd}. */
    @POST("merchant/resetPassword")
    Observable<ResponseInfo> resetPassword(@Body RequestBody body);

    @POST("merchant/switchMergeStatus")
    Observable<ResponseInfo> switchMergeStatus(@Body RequestBody body);

    /** {phone (the new one), password}. */
    @POST("merchant/modifyPhone")
    Observable<ResponseInfo> modifyPhone(@Body RequestBody body);

    /** {type}: the URL of a web page. */
    @POST("merchant/webUrl")
    Observable<ResponseInfo<String>> getWebUrl(@Body RequestBody body);

    @POST("svip/questionList")
    Observable<ResponseInfo<ArrayList<QuestionListBean>>> getQuestionList(@Body RequestBody body);

    @POST("svip/list")
    Observable<ResponseInfo<ArrayList<SvipListBean>>> getSvipList(@Body RequestBody body);

    @POST("svip/rateInfo")
    Observable<ResponseInfo<RateBean>> getRateInfo(@Body RequestBody body);

    /** {vipId}. */
    @POST("svip/rate")
    Observable<ResponseInfo<SvipRateBean>> getSvipRate(@Body RequestBody body);

    /** {isAutoRenew 0/1, amount, vipConfigId}. */
    @POST("svip/open")
    Observable<ResponseInfo<Objects>> openSvip(@Body RequestBody body);
}
