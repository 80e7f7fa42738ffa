/*
 * Fetches the home tab's banners, icons and notices with three independent requests. Each request
 * is built from the shared common parameters and tied to the view's lifecycle. Each successful,
 * non-null list goes to the matching show method of HomeView. The view is also passed to each
 * ApiCallback. No load depends on another's result, so they may be called in any order.
 */
package home.ui;

import android.text.TextUtils;

import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.commonbusiness.entity.StaticCommonBean;
import com.galbevo.kuaiqianbiz.entity.IconInfoBean;
import com.galbevo.kuaiqianbiz.entity.SysMsgBean;

import java.util.List;

import app.network.ApiClient;
import app.resource.RequestExtensionsKt;
import base.net.ApiCallback;
import base.net.RequestHelper;
import base.util.ToastUtil;

/**
 * Loads the home tab's banners, icons and notices from the backend and hands each list to the
 * view. A failed result leaves the view as it was.
 */
public final class HomePresenter {
    /**
     * Public and not final, and the callbacks read this field when a response arrives, not when
     * the request is made.
     */
    public HomeView view;

    public HomePresenter(HomeView view) {
        this.view = view;
    }

    public final void loadBanners() {
        RequestExtensionsKt.requestWithOptionalLifecycle(ApiClient.getService().getBannerList(RequestHelper.commonParams()), view,
                new ApiCallback<ResponseInfo<List<StaticCommonBean>>>(view) {
                    @Override
                    public void onNext(ResponseInfo<List<StaticCommonBean>> t) {
                        // Both checks are needed because a successful result can still carry no
                        // data. A failure or an empty payload leaves the banners as they were, and
                        // this method shows no error.
                        if (t.isSuccessResult() && t.getData() != null) {
                            view.showBanners(t.getData());
                        }
                    }
                });
    }

    public final void loadIcons() {
        RequestExtensionsKt.requestWithOptionalLifecycle(ApiClient.getService().getHomeIconList(RequestHelper.commonParams()), view,
                new ApiCallback<ResponseInfo<List<IconInfoBean>>>(view) {
                    @Override
                    public void onNext(ResponseInfo<List<IconInfoBean>> t) {
                        // The same guard as for banners: a failed or dataless response never
                        // reaches showIcons.
                        if (t.isSuccessResult() && t.getData() != null) {
                            view.showIcons(t.getData());
                        }
                    }
                });
    }

    public final void loadNotices() {
        RequestExtensionsKt.requestWithOptionalLifecycle(ApiClient.getService().getSysMsgList(RequestHelper.commonParams()), view,
                new ApiCallback<ResponseInfo<List<SysMsgBean>>>(view) {
                    @Override
                    public void onNext(ResponseInfo<List<SysMsgBean>> t) {
                        // A failed or dataless response leaves the notices untouched.
                        if (t.isSuccessResult() && t.getData() != null) {
                            view.showNotices(t.getData());
                        }
                    }
                });
    }

    /**
     * Opens the service page at url; a missing url shows an error instead.
     */
    public final void openCustomerService(String url) {
        // TextUtils.isEmpty treats both a null and a zero-length url as missing, so neither
        // reaches openWebPage.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showError("路径错误");
            return;
        }
        view.openWebPage(url);
    }
}
