/*
 * Implements HttpExecutor with methods that do nothing: execute never sends the request or calls
 * the callback, cancels have no effect, and getConfiguration returns null.
 */
package com.dalvonor.mob.core.network.http.noop;

import com.dalvonor.mob.core.network.api.RequestCallBack;
import com.dalvonor.mob.core.network.api.RequestConfiguration;
import com.dalvonor.mob.core.network.http.HttpExecutor;
import com.dalvonor.mob.core.network.http.HttpRequest;

/**
 * 空执行器。
 */
public class NoopHttpStack implements HttpExecutor {

	@Override
	public RequestConfiguration getConfiguration() {
		return null;
	}

	@Override
	public void execute(HttpRequest httpMessage, RequestCallBack callback) {
	}

	@Override
	public void cancelByTag(String tag) {
	}

	@Override
	public void cancel() {
	}

}
