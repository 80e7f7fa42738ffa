/*
 * Declares the Retrofit endpoints the app calls. Each is a POST relative to the client's base URL
 * and yields an RxJava Observable of ResponseInfo. Callers build the RequestBody themselves, then
 * either pass the Observable to the helpers in RequestExtensionsKt or subscribe to it directly, as
 * StaticResourceLoader does for getStaticResources. With Retrofit's RxJava adapter, no request is
 * sent until that subscription happens.
 */
package app.api;

import com.galbevo.commonbusiness.entity.BranchBankInfo;
import com.galbevo.commonbusiness.entity.ConfigVersionBean;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.PlaceInfoBean;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.commonbusiness.entity.StaticCommonBean;
import com.galbevo.commonbusiness.entity.StaticResources;
import com.galbevo.commonbusiness.entity.UploadImgBackBean;
import com.galbevo.commonbusiness.entity.ZoneInfo;
import com.galbevo.kuaiqianbiz.entity.IconInfoBean;
import com.galbevo.kuaiqianbiz.entity.SysMsgBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    /**
     * Multipart upload: each Part in the list becomes one form part, so the caller sets the field
     * name and content type of every image file.
     */
    @Multipart
    @POST("appConfig/upload/avatar")
    Observable<ResponseInfo<UploadImgBackBean>> uploadAvatar(@Part List<MultipartBody.Part> image_file);

    @POST("merchant/merchantDetail")
    Observable<ResponseInfo<MerchantInfo>> getMerchantDetail(@Body RequestBody body);

    /**
     * 更新地理位置信息
     */
    @POST("merchant/location")
    Observable<ResponseInfo> updateMerchantLocation(@Body RequestBody body);

    /**
     * 验证码接口
     */
    @POST("send_sms_code")
    Observable<ResponseInfo> sendSmsCode(@Body RequestBody body);


    /**
     * The query criteria travel entirely in the JSON body; the path takes no parameters.
     */
    @POST("zbank")
    Observable<ResponseInfo<ArrayList<BranchBankInfo>>> queryBranchBanks(@Body RequestBody body);

    /**
     * 查询配置资源版本号
     */
    @POST("appConfig/resource/version")
    Observable<ResponseInfo<List<ConfigVersionBean>>> getConfigVersions(@Body RequestBody body);

    /**
     * 查询配置地区信息
     */
    @POST("kq_zone")
    Observable<ResponseInfo<List<ZoneInfo>>> queryZones(@Body RequestBody body);

    /**
     * 查询商户地址
     */
    @POST("merchant/place")
    Observable<ResponseInfo<PlaceInfoBean>> getMerchantPlace(@Body RequestBody body);

    /**
     * Has the same multipart shape as uploadAvatar but posts to a different path; both decode the
     * reply into UploadImgBackBean.
     */
    @Multipart
    @POST("upload")
    Observable<ResponseInfo<UploadImgBackBean>> uploadImage(@Part List<MultipartBody.Part> image_file);

    /**
     * Read by StaticResourceLoader, which concatenates it after a cache read and passes the
     * ResponseInfo to resourceMapper. Only code 0 is accepted there; its data is then cached and
     * spread over AppStaticData.
     */
    @POST("appConfig/resource")
    Observable<ResponseInfo<StaticResources>> getStaticResources(@Body RequestBody body);

    /**
     * 首页轮播图
     */
    @POST("appConfig/banner")
    Observable<ResponseInfo<List<StaticCommonBean>>> getBannerList(@Body RequestBody body);

    /**
     * 首页功能图标
     */
    @POST("appConfig/homeIcon")
    Observable<ResponseInfo<List<IconInfoBean>>> getHomeIconList(@Body RequestBody body);

    /**
     * 系统公告
     */
    @POST("merchant/sysMsg")
    Observable<ResponseInfo<List<SysMsgBean>>> getSysMsgList(@Body RequestBody body);

}
