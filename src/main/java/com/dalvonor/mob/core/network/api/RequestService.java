/*
 * Entry point for sending HTTP requests. The constructor stores the Context in a static field,
 * fixes a configuration copy and builds a DefaultHttpStack. addRequest converts RequestParams into
 * an HttpRequest, always with method POST, logs it and hands it to the stack together with the
 * callback. Cancel and configuration calls are forwarded to the same stack. Because the Context is
 * static, the most recently constructed RequestService decides which Context a stack uses when it
 * creates its Volley queue.
 */
package com.dalvonor.mob.core.network.api;

import android.content.Context;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mob.core.network.http.ContentType;
import com.dalvonor.mob.core.network.http.HttpExecutor;
import com.dalvonor.mob.core.network.http.HttpRequest;
import com.dalvonor.mob.core.network.http.volley.DefaultHttpStack;

/**
 * HTTP请求场景下的请求API入口，用于发起Http请求，取消指定或者所有请求以及获取当前请求配置信息。
 * 
 */
public class RequestService {

    /**
     * 消息执行器。
     * 
     */
    private HttpExecutor mHttpStack;

    /**
     * 上下文信息。
     * 
     */
    public static Context sContext;

    /**
     * 构造函数，用默认配置初始化。
     * 
     */
    public RequestService() {
        this(null, null);
    }

    /**
     * 构造函数。
     * 
     * 
     * @param requestConfiguration
     *            请求所有需要的配置信息
     * @param context
     *            当前上下文
     */
    public RequestService(RequestConfiguration requestConfiguration, Context context) {
        super();
        // This must run before the DefaultHttpStack below is built, because that constructor
        // creates its Volley queue from RequestService.sContext. The no-arg constructor stores
        // null here.
        sContext = context;
        // 初始化当前配置
        RequestConfiguration initConf = (requestConfiguration == null ? RequestConfiguration.getDefaultConf()
                : (RequestConfiguration) requestConfiguration.clone());
        // initConf is either a fresh default or a clone, so the stack never shares the caller's
        // RequestConfiguration object.
        mHttpStack = new DefaultHttpStack(initConf);
    }

    /**
     * 发送Http请求。
     * 
     * 
     * @param requestParams
     *            请求参数
     * @param callBack
     *            消息执行器回调
     */
    public void addRequest(RequestParams requestParams, RequestCallBack callBack) {
        // 消息执行器
        if (mHttpStack != null) {
            // HTTP请求参数
            HttpRequest httpRequest = new HttpRequest();
            // 交易唯一ID
            httpRequest.setBizId(requestParams.getBizId());
            // 请求方式POST/GET/PUT
            httpRequest.setMethod(ContentType.POST);
            // 请求地址
            httpRequest.setUrl(requestParams.getRequestUrl());
            // 设置超时时间
            httpRequest.setNetworkTimeout(requestParams.getNetworkTimeout());
            // 请求TAG
            httpRequest.setRequestTag(requestParams.getRequestTag());
            // 上传的文件地址
            httpRequest.setUploadFilePath(requestParams.getRequestUploadFilePath());
            // 设置Header
            httpRequest.setHeaders(requestParams.getHeaders());
            // 是否gzip压缩
            httpRequest.setGzip(requestParams.getIsGzip());
            // 设置请求数据
            httpRequest.setContent(requestParams.getRequestContent());

            // The same HttpRequest text is logged to two loggers under the request's bizId before
            // sending, whatever the request's later outcome.
            Cat.biz(httpRequest.getBizId()).t("MAIN").d(httpRequest.toString());
            LogCat.biz(httpRequest.getBizId()).t("MAIN").d(httpRequest.toString());
            
            // 发送网络请求
            mHttpStack.execute(httpRequest, callBack);
        }

    }

    /**
     * 取消所有请求。
     * 
     */
    public void cancelAllRequest() {
        if (null != mHttpStack) {
            mHttpStack.cancel();
        }
    }

    /**
     * 为指定请求取消Http请求。
     * 
     * @param tag
     *            标志。
     */
    public void cancelRequestByTag(String tag) {
        if (null != mHttpStack) {
            mHttpStack.cancelByTag(tag);
        }
    }

    /**
     * 获取请求配置信息。
     * 
     * @return HTTP请求相关的所有配置
     */
    public RequestConfiguration getRequestConfiguration() {
        if (null != mHttpStack) {
            // For the stack built in the constructor this is the held configuration copy itself,
            // so changes made to it are seen by later calls here.
            return mHttpStack.getConfiguration();
        } else {
            return null;
        }
    }
}
