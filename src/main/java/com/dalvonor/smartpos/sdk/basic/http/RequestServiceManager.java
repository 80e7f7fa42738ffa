/*
 * Process-wide holder of one RequestService, built with the SDK timeout when the singleton is
 * first created and kept for every later call. Adding and cancelling requests all go to that
 * single service, so a cancel can affect requests from any caller.
 */
package com.dalvonor.smartpos.sdk.basic.http;

import android.content.Context;

import com.dalvonor.mob.core.network.api.RequestCallBack;
import com.dalvonor.mob.core.network.api.RequestConfiguration;
import com.dalvonor.mob.core.network.api.RequestParams;
import com.dalvonor.mob.core.network.api.RequestService;
import com.dalvonor.smartpos.sdk.config.SdkConfig;

public class RequestServiceManager {

    private RequestService requestService;
    private static RequestServiceManager instance;

    private RequestServiceManager(Context context) {
        getRequestService(context);
    }

    /**
     * Only the application context is passed on to the service, never the caller's own context.
     */
    public static synchronized RequestServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestServiceManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * SdkConfig.timeout is read only here, when the service is first built; later changes do not
     * reach this configuration, though each request also sets its own timeout.
     */
    private RequestService getRequestService(Context context) {
        if (requestService == null) {
            RequestConfiguration requestConfiguration = new RequestConfiguration();
            requestConfiguration.setNetworkTimeout(SdkConfig.timeout);
            requestService = new RequestService(requestConfiguration, context);
        }
        return requestService;
    }

    public void addRequest(Context context, RequestParams requestParams, RequestCallBack requestCallBack) {
        getRequestService(context.getApplicationContext()).addRequest(requestParams, requestCallBack);
    }

    public void cancelRequestByTag(Context context, String bizId) {
        getRequestService(context.getApplicationContext()).cancelRequestByTag(bizId);
    }

    public void cancelAllRequests(Context context) {
        getRequestService(context.getApplicationContext()).cancelAllRequest();
    }
}
