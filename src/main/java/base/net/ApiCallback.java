package base.net;

import android.util.Log;

import base.core.RequestBinder;
import base.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one request. Built with a binder, it hides the binder's loading view when the
 * request completes or fails; a failure shows an error toast.
 */
public abstract class ApiCallback<T> implements Observer<T> {

    private final RequestBinder binder;

    public ApiCallback() {
        this(null);
    }

    public ApiCallback(RequestBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
        Log.w("ApiCallback", "request failed", e);
        if (binder != null) {
            binder.hideLoading();
        }
        ToastUtil.showError("网络异常，请稍后重试");
    }

    @Override
    public void onComplete() {
        if (binder != null) {
            binder.hideLoading();
        }
    }
}
