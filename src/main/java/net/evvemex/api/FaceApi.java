/*
 * Retrofit interface with three POST endpoints. Each takes a caller-built RequestBody and returns
 * an RxJava Observable of a ResponseInfo wrapper. Paths are relative to the base URL of the
 * Retrofit instance that creates it, here through FaceServiceHolder.
 */
package net.evvemex.api;

import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.face.entity.FaceInfoResult;
import com.galbevo.face.entity.FinalFaceResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 功能描述：认证方法接口
 */

public interface FaceApi {

    @POST("merchant/face")
    Observable<ResponseInfo<FaceInfoResult>> uploadFace(@Body RequestBody body);

    @POST("freeze/commonFace")
    Observable<ResponseInfo<FaceInfoResult>> uploadCommonFace(@Body RequestBody body);

    @POST("merchant/faceResult")
    Observable<ResponseInfo<FinalFaceResult>> uploadFaceResult(@Body RequestBody body);
}
