package com.galbevo.trade.ui.mpos;

import base.net.ApiCallback;
import base.core.RequestBinder;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.trade.entity.OrderQueryResult;

/**
 * Handles one status query for DiscountsSwipeCardActivity. While the order is at 300 and retries
 * remain, it queries again after 1 s. Otherwise it opens the result page, even if the order is
 * still at 300. A failed query is asked again, as a pending one is, while retries remain.
 */
public final class SwipeStatusCallback extends ApiCallback<ResponseInfo<OrderQueryResult>> {

    public final DiscountsSwipeCardActivity host;

    public SwipeStatusCallback(RequestBinder requestBinder, DiscountsSwipeCardActivity host) {
        super(requestBinder);
        this.host = host;
    }

    @Override
    public void onNext(ResponseInfo<OrderQueryResult> t) {
        if (t.isSuccessResult()) {
            // 仍在交易中且还有重试次数时，1秒后再次查询
            if (t.getData().getOrderStatus() == 0x12C &&
                    host.getRetryCount() != 0
            ) {
                host.setRetryCount(host.getRetryCount() - 1);
                host.getHandler().sendEmptyMessageDelayed(host.getQueryMessageWhat(), 1000);
                return;
            }
            //noinspection ConstantConditions
            host.openResultPage(t.getData());
        } else if (host.getRetryCount() != 0) {
            host.setRetryCount(host.getRetryCount() - 1);
            host.getHandler().sendEmptyMessageDelayed(host.getQueryMessageWhat(), 1000);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (host.getRetryCount() != 0) {
            host.setRetryCount(host.getRetryCount() - 1);
            host.getHandler().sendEmptyMessageDelayed(host.getQueryMessageWhat(), 1000);
        }
    }

}
