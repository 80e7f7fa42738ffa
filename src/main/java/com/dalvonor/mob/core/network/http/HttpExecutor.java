/*
 * Contract for running an HttpRequest with a RequestCallBack, exposing its RequestConfiguration,
 * and cancelling either by request tag or entirely.
 */
package com.dalvonor.mob.core.network.http;

import com.dalvonor.mob.core.network.api.RequestCallBack;
import com.dalvonor.mob.core.network.api.RequestConfiguration;

public interface HttpExecutor {

    RequestConfiguration getConfiguration();

    void cancelByTag(String tag);

    void execute(HttpRequest message, RequestCallBack cb);

    void cancel();
}
