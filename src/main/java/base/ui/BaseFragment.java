/*
 * Binds requests to the lifetime of the fragment's view and passes loading calls to the host
 * screen when it is a BaseActivity. With any other host, those calls do nothing.
 */
package base.ui;

import androidx.fragment.app.Fragment;

import base.core.BaseActivity;
import base.core.RequestBinder;
import base.util.ToastUtil;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

/**
 * Base of the tab fragments: requests end with the fragment's view, loading and messages go
 * through the hosting screen.
 */
public class BaseFragment extends Fragment implements RequestBinder {

    private final PublishSubject<Object> destroyed = PublishSubject.create();

    @Override
    public <T> ObservableTransformer<T, T> getTransformer() {
        return upstream -> upstream.takeUntil(destroyed);
    }

    @Override
    public void onDestroyView() {
        // Fires when the view is torn down, not when the fragment is destroyed, so a fragment on
        // the back stack stops its requests. The same subject serves the next view.
        destroyed.onNext(this);
        super.onDestroyView();
    }

    public void showLoading() {
        // getActivity returns null once the fragment is detached, which fails the instanceof
        // check, so the call is skipped.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void showLoading(String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(msg);
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }
}
