/*
 * Adapts an HttpRequest to a Volley Request whose result is ResponseParams. While sending, Volley
 * asks it for headers, body and content type. Volley then calls parseNetworkResponse, which turns
 * the raw bytes into text and gunzips them when the response headers say gzip. Finally
 * deliverResponse passes the result to the listener that VolleyDispatcher supplied. Any decoding
 * failure becomes a ParseError, which the dispatcher reports as the parse error code.
 */
package com.dalvonor.mob.core.network.http.volley;

import android.text.TextUtils;

import com.dalvonor.mob.core.network.api.ResponseParams;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dalvonor.mob.core.network.http.HttpRequest;
import com.dalvonor.mob.core.network.http.util.GzipUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 封装的Request请求
 */
public class ParamsRequest extends Request<ResponseParams> {
    
    private Response.Listener<ResponseParams> listener;
    
    /**
     * Http请求
     */
    private HttpRequest request;

    public ParamsRequest(HttpRequest request, int method, String url, Response.Listener<ResponseParams> listener,
        Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.request = request;
        this.listener = listener;
    }
    
    /**
     * 检查是否为压缩数据
     */
    private boolean isGzipResponse(NetworkResponse response) {
    	String contentType = response.headers.get("Content-Type");
    	String encoding = response.headers.get("Content-Encoding");
    	return GzipUtil.isGzipEncoding(contentType, encoding);
    }
    
	@Override
	public Response<ResponseParams> parseNetworkResponse(NetworkResponse response) {
		String stringResult = "";
		try {
			if(isGzipResponse(response)) {
				// The decompressed bytes become a String with the platform default charset, not
				// the Content-Type charset used in the other branch.
				stringResult = new String(GzipUtil.gzipDecompress(response.data));
			} else {
				// parseCharset reads the charset parameter of Content-Type and falls back to
				// ISO-8859-1 when there is none.
				stringResult = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			} 
		} catch (Exception e) {
			e.printStackTrace();
			// 解析数据异常
			return Response.error(new ParseError(e));
		}
		// 解析服务端响应
		ResponseParams responseParams = new ResponseParams();
		// All response headers are copied into a fresh ResponseParams. The cache entry is still
		// parsed, although VolleyDispatcher turns caching off.
		responseParams.setHeaders(response.headers);
		responseParams.setContent(stringResult);
        return Response.success(responseParams, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
    public String getBodyContentType() {
        // The lookup uses the exact key Content-Type; a missing map, a missing key or an empty
        // value falls back to Volley's default body type.
        String contentType = (null != request.getHeaders() ? request.getHeaders().get("Content-Type") : "");
        if(TextUtils.isEmpty(contentType)) {
            return super.getBodyContentType();
        } else {
            return contentType;
        }
        
    }
    
	@Override
    public byte[] getBody() throws AuthFailureError {
        // isGzip carries the gzip flag set by RequestService. When off, the content is sent as
        // UTF-8 bytes; when on, it is sent gzip-compressed.
        if(!request.isGzip()) {
            try {
                return request.getContent().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                return new byte[0];
            }
        } else {
            // 压缩请求体
            return GzipUtil.gzipCompress(request.getContent());
        }
    }
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The request's own map is returned as is, so its entries are the only headers sent.
        if(null != request.getHeaders()) {
            return request.getHeaders();
        } else {
            return super.getHeaders();
        }
    }

    @Override
	public void deliverResponse(ResponseParams response) {
        listener.onResponse(response);
	}
}
