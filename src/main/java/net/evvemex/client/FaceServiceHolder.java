/*
 * Lazily creates the FaceApi proxy from RetrofitClient on the first getService() call and caches
 * it in the static field for every later call.
 */
package net.evvemex.client;

import base.net.RetrofitClient;

import net.evvemex.api.FaceApi;

/**
 * 功能描述：保存一个FaceService，使用单例的方式
 */

public class FaceServiceHolder {
    public static FaceApi service;

    public static FaceApi getService() {
        if (service == null) {
            service = RetrofitClient.getInstance().create(FaceApi.class);
        }
        return service;
    }
}
