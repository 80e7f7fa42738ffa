package app.api;

import com.galbevo.commonbusiness.entity.LoginResult;
import com.galbevo.commonbusiness.entity.ResponseInfo;

import java.util.ArrayList;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The merchant account API: login (one result per brand), logout, password reset.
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
}
