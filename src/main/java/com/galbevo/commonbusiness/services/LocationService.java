/*
 * AMap location listener that is also a lifecycle observer, for use by a screen that wants one
 * position fix. Each result is first forwarded to locationCallback. A fix with error code 0 is
 * converted with CoordinateUtil and stored as latitude and longitude strings. It then triggers a
 * location report request and a merchant place request whose data is stored as JSON together with
 * the fix's address, and the client is stopped. On ON_DESTROY the client is stopped and destroyed,
 * and the held subscription is disposed. Both requests write the same disposable field, so it
 * holds whichever subscription came last.
 */
package com.galbevo.commonbusiness.services;

import com.orhanobut.logger.Logger;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import base.net.ApiCallback;
import base.net.RequestHelper;
import base.util.CoordinateUtil;
import base.util.SpUtil;
import app.resource.RequestExtensionsKt;
import app.network.ApiClient;
import com.google.gson.Gson;
import com.galbevo.commonbusiness.entity.PlaceInfoBean;
import com.galbevo.commonbusiness.entity.ResponseInfo;


import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationService implements AMapLocationListener, LifecycleObserver {

    /**
     * Assigned from outside, never created here; every use checks for null.
     */
    public AMapLocationClient locationClient;
    public Function1<? super AMapLocation, Unit> locationCallback;

    public Disposable disposable;


    /**
     * 记录当前位置
     */
    public final void saveCurrentPlace(final String address) {

        // The place returned by the server gets the address from the location fix, and the
        // combined object is saved under "place" only when the result is successful and has data.
        Observable<ResponseInfo<PlaceInfoBean>> observable = ApiClient.getService().getMerchantPlace(RequestHelper.commonParams());
        RequestExtensionsKt.request(observable, new ApiCallback<ResponseInfo<PlaceInfoBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

                // Recorded before delegating so destroy can cancel the request while it is still
                // in flight.
                disposable = d;
                super.onSubscribe(d);
            }

            @Override
            public void onNext(ResponseInfo<PlaceInfoBean> t) {
                if (t.isSuccessResult() && t.getData() != null) {
                    t.getData().setAddress(address);
                    SpUtil.putString("place", new Gson().toJson(t.getData()));
                }
            }

        });

    }

    /**
     * 页面销毁的回调
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void destroy() {

        if (locationClient != null) {
            // 停止定位
            locationClient.stopLocation();

            //销毁定位客户端，同时销毁本地定位服务。
            locationClient.onDestroy();
        }

        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * 返回定位成功,上报经纬度
     */
    public final void reportLocation() {
        // The response is ignored because onNext is empty; only the subscription is kept, for
        // disposal.
        Observable<ResponseInfo> observable = ApiClient.getService().updateMerchantLocation(RequestHelper.commonParams());
        RequestExtensionsKt.request(observable, new ApiCallback<ResponseInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

                disposable = d;
                super.onSubscribe(d);
            }

            @Override
            public void onNext(ResponseInfo t) {

            }
        });

    }

    /**
     * 定位后位置变更后的回调事件
     */
    @Override
    public void onLocationChanged(AMapLocation amaplocation) {

        // Invoked before the success check, so the callback also sees failed and null results.
        if (locationCallback != null) {
            locationCallback.invoke(amaplocation);
        }
        if (amaplocation != null && amaplocation.getErrorCode() == 0) {
//可在其中解析amapLocation获取相应内容。
            double aMapLat = amaplocation.getLatitude();//获取纬度
            double aMapLng = amaplocation.getLongitude();//获取经度
            // Any exception from conversion, storage or starting the requests is discarded, and
            // execution still reaches the stop below.
            try {
                // Index 0 of the converted pair is stored as latitude and index 1 as longitude. A
                // value such as 30.5 is stored as "30.5" through string concatenation, while the
                // log below prints the unconverted AMap values.
                double[] bmapLatLng = CoordinateUtil.convertCoordinate(aMapLat, aMapLng);
                SpUtil.putString("latitude", bmapLatLng[0] + "");
                SpUtil.putString("longitude", bmapLatLng[1] + "");
                Logger.d("=== 定位的经纬度为 latitude=" + aMapLat + " longitude=" + aMapLng);

                // 上报经纬度
                reportLocation();
                // 同步当前位置
                saveCurrentPlace(amaplocation.getAddress());
            } catch (Exception e) {
            }
            // 停止定位
            if (locationClient != null) {
                // Stopping after the first good fix gives one fix per start; failed results leave
                // the client running so it can retry.
                locationClient.stopLocation();
            }
        } else {
            // For a null location both fields are logged as "null".
            Logger.d("=== 定位失败 errorCode=" + (amaplocation != null ? amaplocation.getErrorCode() : null) + " " + (amaplocation != null ? amaplocation.getErrorInfo() : null));
        }
    }

}
