/*
 * Retrofit declarations of the device endpoints. Each one posts a raw RequestBody and returns an
 * RxJava Observable of the ResponseInfo envelope. The data type differs per call: the bound
 * device, the plans a device can be bound under, nothing for a change of device, and lists or a
 * summary for devices and rewards.
 */
package app.api;

import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.machine.entity.BindActivityInfo;
import com.galbevo.machine.entity.BindSnBean;
import com.galbevo.machine.entity.PosInfo;
import com.galbevo.machine.entity.RewardInfo;
import com.galbevo.machine.entity.RewardPosInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The merchant's devices: binding (zfDeviceType 100 MPOS, 200 KPOS), change of device, and
 * activation rewards.
 */
public interface MachineApi {

    /** {sn, zfDeviceType, planId?, type?}. */
    @POST("machine/bindSn")
    Observable<ResponseInfo<BindSnBean>> bindSn(@Body RequestBody body);

    /** {sn, zfDeviceType}. */
    @POST("machine/bindActivity")
    Observable<ResponseInfo<BindActivityInfo>> queryBindActivity(@Body RequestBody body);

    /** {oldSn, newSn}. */
    @POST("machine/changeBindSn")
    Observable<ResponseInfo> sdkMposChangeBindSn(@Body RequestBody body);

    /**
     * Data comes back as a List of PosInfo, while the reward list below is typed as an ArrayList.
     */
    @POST("machine/posList")
    Observable<ResponseInfo<List<PosInfo>>> getPosList(@Body RequestBody body);

    /**
     * One RewardPosInfo per device in a reward activity, each with its achieved flag, as
     * MachineActAdapter shows them.
     */
    @POST("machine/rewardPosList")
    Observable<ResponseInfo<ArrayList<RewardPosInfo>>> getRewardPosList(@Body RequestBody body);

    /**
     * A single RewardInfo rather than a list.
     */
    @POST("machine/rewardInfo")
    Observable<ResponseInfo<RewardInfo>> getRewardInfo(@Body RequestBody body);
}
