/*
 * Enumerates the failure kinds a request can end in, each pairing a fixed code string with a
 * user-facing Chinese message. VolleyDispatcher maps each Volley error to one constant and passes
 * it to RequestCallBack.onRequestServiceFail, where callers read getHttpResponseCode or
 * getHttpResponseMsg. The code strings are not in declaration order: the socket timeout code comes
 * between the connection timeout and reject codes.
 */
package com.dalvonor.mob.core.network.api;

/**
 * Http 请求错误码
 */
public enum HttpErrorResponseCode {

    /**
     * 默认异常
     */
    HTTP_RESPONSE_ERROR_DEFAULT("SDK_HTTP_E10000", "SDK网络请求--发送请求失败，请稍后再试"),
    /**
     * Network请求异常
     */
    HTTP_RESPONSE_ERROR_NETWORK("SDK_HTTP_E10001", "SDK网络请求--无网络连接，请稍候再试"),
    /**
     * 服务端返回报文解析异常
     */
    HTTP_RESPONSE_ERROR_PARSE("SDK_HTTP_E10002", "SDK网络请求--服务器返回报文解析错误，请稍后再试"),
    /**
     * 服务器无响应
     */
    HTTP_RESPONSE_ERROR_SERVER("SDK_HTTP_E10003", "SDK网络请求--服务器无响应，请稍后再试"),
    /**
     * 服务器连接超时
     */
    HTTP_RESPONSE_ERROR_CONNECTION_TIMEOUT("SDK_HTTP_E10004", "SDK网络请求--连接服务器请求超时，请稍后再试"),
    /**
     * 服务器响应超时
     */
    HTTP_RESPONSE_ERROR_SOCKET_TIMEOUT("SDK_HTTP_E10008", "SDK网络请求--服务器响应超时，请稍后再试"),
    /**
     * 服务器拒绝处理消息请求
     */
    HTTP_RESPONSE_ERROR_REJECT("SDK_HTTP_E10005", "SDK网络请求--服务器拒绝处理消息请求，请稍后再试"),
    /**
     * 请求参数异常
     */
    HTTP_RESPONSE_ERROR_REQUEST_PARAMS("SDK_HTTP_E10020", "SDK网络请求--请求参数异常"),
    /**
     * 客户端请求地址错误
     */
    HTTP_REQUEST_ERROR_REQUEST_PARAMS("SDK_HTTP_E10021", "SDK网络请求--不支持的请求地址");

    /**
     * http请求报错码
     */
    private String httpResponseCode;
    /**
     * http请求错误信息
     */
    private String httpResponseMsg;

    /**
     * SDK HTTP请求构造函数
     * 
     * @param httpResponseCode 报错码
     * @param httpResponseMsg 报错信息
     */
    private HttpErrorResponseCode(String httpResponseCode, String httpResponseMsg) {
        // Both values are set once here and have no setters, so each constant's code and message
        // stay fixed for the life of the process.
        this.httpResponseCode = httpResponseCode;
        this.httpResponseMsg = httpResponseMsg;
    }

    /**
     * 获取http错误码
     * 
     * @return http请求结果报错码
     */
    public String getHttpResponseCode() {
        return httpResponseCode;
    }

    /**
     * 获取http错误信息
     * 
     * @return http请求结果报错信息
     */
    public String getHttpResponseMsg() {
        return httpResponseMsg;
    }

}
