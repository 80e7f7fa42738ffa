/*
 * Turns HttpRequest objects into ParamsRequest instances on a given Volley queue and routes each
 * outcome to a RequestCallBack. Success passes the ResponseParams through; failure passes one
 * HttpErrorResponseCode chosen by the type of the VolleyError. Each request gets a single attempt
 * (zero retries, backoff 1.0) bounded by its own networkTimeout in milliseconds, and caching is
 * off. The class holds no state besides the singleton reference and always takes the queue as an
 * argument, so one instance serves every DefaultHttpStack.
 */
package com.dalvonor.mob.core.network.http.volley;

import android.text.TextUtils;

import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mob.core.network.api.HttpErrorResponseCode;
import com.dalvonor.mob.core.network.api.RequestCallBack;
import com.dalvonor.mob.core.network.api.ResponseParams;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dalvonor.mob.core.network.http.ContentType;
import com.dalvonor.mob.core.network.http.HttpRequest;
import com.dalvonor.mob.core.network.http.util.HeaderFormatter;

/**
 * 类{@link VolleyDispatcher}为发送Http请求的抽象。通过具体的实现API组装和发送Http请求。
 */
public class VolleyDispatcher {
    
    private static VolleyDispatcher instance;
    
    /**
     * 获取{@linkplain VolleyDispatcher}。
     */
    public synchronized static VolleyDispatcher getInstance() {
        // Creation is guarded by the class lock, so concurrent first calls still produce a single
        // instance.
        if (null == instance){
            instance = new VolleyDispatcher();
        }
        return instance;
    }
    
    
    /**
     * 请求方式转换为Volley的请求方式编号，其余方式均按POST处理
     */
    private int toVolleyMethod(ContentType contentType) {
        int method;
        // The numbers are Volley's Request.Method constants: GET 0, POST 1, PUT 2, TRACE 6. Any
        // other ContentType is sent as POST.
        switch (contentType) {
            case GET:
                method = 0;
                break;
            case PUT:
                method = 2;
                break;
            case TRACE:
                method = 6;
                break;
            default:
                method = 1;
                break;
        }
        return method;
    }
    
    /**
     * 异常处理
     */
    private HttpErrorResponseCode errorCodeOf(VolleyError error) {
    	// The checks run in this order, so Volley's NoConnectionError, a NetworkError subclass,
    	// lands on the network code. The request-parameter codes are never chosen here.
    	HttpErrorResponseCode responseError;
        // 网络连接异常
        if (error instanceof NetworkError) {
            responseError = HttpErrorResponseCode.HTTP_RESPONSE_ERROR_NETWORK;
        // 服务端返回报文解析异常
        } else if (error instanceof ParseError) {
            responseError = HttpErrorResponseCode.HTTP_RESPONSE_ERROR_PARSE;
        // 服务器无响应
        } else if (error instanceof ServerError) {
            responseError = HttpErrorResponseCode.HTTP_RESPONSE_ERROR_SERVER;
        // 服务器响应超时(连接超时，请求超时或等待响应超时)
        } else if (error instanceof TimeoutError) {
            // Only a message equal to "connection", ignoring case, counts as a connect timeout.
            // Any other message, or none (Volley gives none), maps to the socket timeout code.
            if("connection".equalsIgnoreCase(error.getMessage())) {
                // For example, a TimeoutError whose message is "CONNECTION" yields
                // SDK_HTTP_E10004, while one with a null message yields SDK_HTTP_E10008.
                responseError = HttpErrorResponseCode.HTTP_RESPONSE_ERROR_CONNECTION_TIMEOUT;
            } else {
                responseError = HttpErrorResponseCode.HTTP_RESPONSE_ERROR_SOCKET_TIMEOUT;
            }
        // 服务器拒绝处理消息请求
        } else if (error instanceof AuthFailureError) {
            responseError = HttpErrorResponseCode.HTTP_RESPONSE_ERROR_REJECT;
        // 默认错误
        } else {
            // Any other VolleyError, including a plain one, maps to the default code.
            responseError = HttpErrorResponseCode.HTTP_RESPONSE_ERROR_DEFAULT;
        }
        return responseError;
    }
    
    /**
     * 取消所有请求。
     */
    public void cancelAll(RequestQueue volleyQueue) {
    	// The filter accepts every request, so untagged requests are cancelled too.
    	volleyQueue.cancelAll(volleyRequest -> true);
    }
    
    /**
     * 为指定请求取消Http请求。
     */
    public void cancel(RequestQueue volleyQueue, Object tag) {
    	// tag must equal the value execute passes to setTag, which comes from getRequestTag and holds
    	// the request tag.
    	volleyQueue.cancelAll(tag);
    }
    
	/**
	 * 使用Volley的Queue发送Http请求
	 */
	public void execute(RequestQueue volleyQueue, final HttpRequest request, final RequestCallBack callBack) {
		// 创建Volley Request
	    ParamsRequest volleyRequest = new ParamsRequest(request, toVolleyMethod(request.getMethod()), 
                request.getUrl(), new Response.Listener<ResponseParams>() {
            @Override
            public void onResponse(ResponseParams response) {
                // A null callback is allowed; the outcome is then neither logged nor reported.
                if(null != callBack) {
                    LogCat.biz(request.getBizId()).t("MAIN").d(
                            "volley response success:" + response.getContent() + "\nHeaders:"
                                    + HeaderFormatter.format(response.getHeaders()));
                    // With Volley's default delivery this listener runs on the main thread, after
                    // ParamsRequest has parsed the response on a network thread.
                    callBack.onRequestServiceSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != callBack) {
                    HttpErrorResponseCode errorCode = errorCodeOf(error);
                    LogCat.biz(request.getBizId()).t("MAIN").d("volley response fail:" + errorCode.name());
                    callBack.onRequestServiceFail(errorCode);
                }
            }
        });
        // 设置重试策略
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(request.getNetworkTimeout(), 0, 1.0F));
        // 设置Tag, 用于cancel请求
        if (!TextUtils.isEmpty(request.getRequestTag())) {
            // An empty getRequestTag leaves the request untagged, so cancelling by tag never matches
            // it.
            volleyRequest.setTag(request.getRequestTag());
        }
        // 不使用缓存
        volleyRequest.setShouldCache(false);
        // 添加请求到Volley Queue
        volleyQueue.add(volleyRequest);
	}

}
