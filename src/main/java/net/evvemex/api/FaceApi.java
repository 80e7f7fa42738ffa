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

    /**
     * All three endpoints POST a prebuilt request body. Paths are resolved against the Retrofit
     * client's base URL.
     */
    @POST("merchant/face")
    l_2<ResponseInfo<FaceInfoResult>> uploadFace(@Body c0_2 body);

    @POST("freeze/commonFace")
    l_2<ResponseInfo<FaceInfoResult>> uploadCommonFace(@Body c0_2 body);

    @POST("merchant/faceResult")
    l_2<ResponseInfo<FinalFaceResult>> uploadFaceResult(@Body c0_2 body);
}
