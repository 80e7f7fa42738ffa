/*
 * Implements HttpExecutor on one Volley RequestQueue per instance, created from
 * RequestService.sContext. Sending and cancelling are delegated to the shared VolleyDispatcher.
 * The configuration is only stored and returned; execute takes its timeout from each request.
 */
package com.dalvonor.mob.core.network.http.volley;

import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalvonor.mob.core.network.api.RequestCallBack;
import com.dalvonor.mob.core.network.api.RequestConfiguration;
import com.dalvonor.mob.core.network.api.RequestService;
import com.dalvonor.mob.core.network.http.HttpExecutor;
import com.dalvonor.mob.core.network.http.HttpRequest;

/**
 * 执行器默认的实现。
 */
public class DefaultHttpStack implements HttpExecutor {
    
    private RequestConfiguration configuration;
    
    private RequestQueue volleyQueue;
    
    public DefaultHttpStack() {
    }
    
    public DefaultHttpStack(RequestConfiguration configuration) {
    	this.configuration = configuration;
        // 初始化请求队列
        getVolleyQueue();
    }
    
    private RequestQueue getVolleyQueue() {
        if(null == volleyQueue) {
            // The queue is created lazily, so an instance built with the no-arg constructor gets
            // its queue on first use, from whatever Context is stored at that moment.
            volleyQueue = Volley.newRequestQueue(RequestService.sContext);
        }
        return volleyQueue;
    }

	@Override
	public RequestConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public void execute(HttpRequest message, RequestCallBack callback) {
		VolleyDispatcher.getInstance().execute(getVolleyQueue(), message, callback);
	}

	@Override
	public void cancelByTag(String tag) {
		// Null or empty tags are skipped; execute never sets such a tag, so no request could match
		// one.
		if(!TextUtils.isEmpty(tag)) {
			VolleyDispatcher.getInstance().cancel(getVolleyQueue(), tag);
		}
	}

	@Override
	public void cancel() {
		VolleyDispatcher.getInstance().cancelAll(getVolleyQueue());
	}
}
