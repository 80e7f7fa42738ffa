package com.dalvonor.mob.core.network.api;

/**
 * 
 * 消息请求回调接口，用于接收消息请求的回调，包括接收服务端响应数据以及监听请求处理时意外发生的异常 。
 * 
 */
public interface RequestCallBack {

    /**
     * 服务请求处理成功的回调。
     * @param response 成功响应的内容
     */
    void onRequestServiceSuccess(ResponseParams response);

    /**
     * 服务请求处理发生异常的回调。
     * @param errorCode 请求错误码，{@link HttpErrorResponseCode}
     */
    void onRequestServiceFail(HttpErrorResponseCode errorCode);
}
