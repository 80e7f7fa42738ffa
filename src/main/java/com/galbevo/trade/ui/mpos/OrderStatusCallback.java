/*
 * Handles each order-status reply for the card-swipe screen, using the activity's shared
 * retryCount and handler. A status other than 300 opens the result screen. A pending 300 status, a
 * failed reply or a network error each spend one retry and post another query one second later.
 * When no retries are left, a pending status still opens the result screen, while a failed reply
 * or an error stops without further action.
 */
package com.galbevo.trade.ui.mpos;

import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.trade.entity.OrderQueryResult;

import base.net.ApiCallback;
import base.core.RequestBinder;

import kotlin.jvm.internal.Intrinsics;

public final class OrderStatusCallback extends ApiCallback<ResponseInfo<OrderQueryResult>> {
    public final SwipeCardActivity activity;

    public OrderStatusCallback(RequestBinder binder, SwipeCardActivity activity) {
        super(binder);
        this.activity = activity;
    }

    @Override
    public void onNext(ResponseInfo<OrderQueryResult> t) {
        Intrinsics.checkParameterIsNotNull(t, "t");
        if (t.isSuccessResult()) {
            // Traced from retryCount 2 with status 300 each time: the first two replies post new
            // queries and leave 1, then 0, and the third reply opens the result screen with the
            // pending data.
            if (t.getData().getOrderStatus() != 300 || this.activity.getRetryCount() == 0) {
                OrderQueryResult data = t.getData();
                Intrinsics.checkExpressionValueIsNotNull(data, "t.data");
                this.activity.startResultActivity(data);
                return;
            }
            this.activity.setRetryCount(this.activity.getRetryCount() - 1);
            this.activity.getHandler().sendEmptyMessageDelayed(this.activity.getQueryMessageWhat(), 1000L);
        } else if (this.activity.getRetryCount() != 0) {
            // A failed query is asked again, as a pending one is, while retries are left.
            this.activity.setRetryCount(this.activity.getRetryCount() - 1);
            this.activity.getHandler().sendEmptyMessageDelayed(this.activity.getQueryMessageWhat(), 1000L);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (this.activity.getRetryCount() != 0) {
            this.activity.setRetryCount(this.activity.getRetryCount() - 1);
            this.activity.getHandler().sendEmptyMessageDelayed(this.activity.getQueryMessageWhat(), 1000L);
        }
    }
}
