/*
 * Gives every screen its shared behaviour: a title bar built from optional ivBack and tvTitle
 * views, status bar colour and icon tint, one reusable progress dialog, toasts, keyboard hiding
 * and a double-tap guard. A request binds through getTransformer, which ends it when onDestroy
 * fires the destroyed subject; onDestroy then dismisses the dialog. Many methods only forward to
 * setToolbar, setStatusBarColor, setStatusBarDarkFont, showLoading, hideLoading or ToastUtil.show,
 * so a change to one of those changes every method that forwards to it.
 */
package base.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.app.base.ui.RefreshType;
import com.galbevo.kuaiqianbiz.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import base.util.ToastUtil;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

/**
 * Base of every screen: title bar, status bar, loading view, messages, and the request binding
 * that ends a screen's requests when it is destroyed.
 */
public class BaseActivity extends AppCompatActivity implements RequestBinder {

    /**
     * Emits once, from onDestroy. A PublishSubject replays nothing, so a request bound after that
     * point is not cut.
     */
    private final PublishSubject<Object> destroyed = PublishSubject.create();
    private ProgressDialog loading;
    /**
     * Time of the last isFastClick call, shared by every button on the screen. It is 0 until the
     * first call.
     */
    private long lastClickTime;

    @Override
    public <T> ObservableTransformer<T, T> getTransformer() {
        // takeUntil completes the downstream when destroyed emits. An ApiCallback built with this
        // screen therefore gets onComplete and hides the loading view.
        return upstream -> upstream.takeUntil(destroyed);
    }

    @Override
    protected void onDestroy() {
        // Fires before super.onDestroy so bound requests stop while the screen still exists. The
        // dialog is then dismissed before the window goes away.
        destroyed.onNext(this);
        hideLoading();
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    // ---- title bar: a layout may hold ivBack and tvTitle ----

    public void setToolbar(boolean showBack, String title) {
        View back = findViewById(R.id.ivBack);
        if (back != null) {
            back.setVisibility(showBack ? View.VISIBLE : View.GONE);
            // Tapping the arrow finishes the screen. The listener is set even when the arrow is
            // hidden.
            back.setOnClickListener(v -> finish());
        }
        View titleView = findViewById(R.id.tvTitle);
        // When tvTitle is absent or is not a TextView, the title is left unset.
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    public void initTitle(boolean showBack, String title) {
        setToolbar(showBack, title);
    }

    public void initTitleBar(boolean showBack, String title) {
        setToolbar(showBack, title);
    }

    public void setupTitleBar(boolean showBack, String title) {
        setToolbar(showBack, title);
    }

    public void initToolbar(boolean showBack, String title) {
        setToolbar(showBack, title);
    }

    // ---- status bar ----

    public void setStatusBarColor(int colorRes, boolean darkFont) {
        // Setting the colour needs API 21 and the dark-icon flag needs API 23. Below those levels
        // that part does nothing, but the font step still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
        setStatusBarDarkFont(darkFont);
    }

    public void setStatusBar(int colorRes, boolean darkFont) {
        setStatusBarColor(colorRes, darkFont);
    }

    public void initStatusBar(int colorRes, boolean darkFont) {
        setStatusBarColor(colorRes, darkFont);
    }

    public void initStatusBar(boolean darkFont) {
        setStatusBarDarkFont(darkFont);
    }

    public void setStatusBarDarkFont(boolean darkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes; every other system UI flag on the decor view
            // is kept.
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /** false: the screen draws under a transparent status bar (its own vStatusBar view keeps the room). */
    public void setStatusBarVisible(boolean visible) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = visible ? flags & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decor.setSystemUiVisibility(flags);
        if (!visible) getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
    }

    public void setStatusBarTextDark(boolean darkFont) {
        setStatusBarDarkFont(darkFont);
    }

    public void setStatusBarLight(boolean darkFont) {
        setStatusBarDarkFont(darkFont);
    }

    public void setLightStatusBar(boolean darkFont) {
        setStatusBarDarkFont(darkFont);
    }

    // ---- loading ----

    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String msg) {
        // No dialog is shown on a screen that is finishing, because its window is being torn down.
        if (isFinishing()) {
            return;
        }
        if (loading == null) {
            // Each screen has one dialog, made on first use and reused. It is not cancelable, so
            // the back key does not close it while a request runs.
            loading = new ProgressDialog(this);
            loading.setCancelable(false);
        }
        loading.setMessage(msg);
        // Repeated calls only replace the text. There is no counter, so the first hideLoading
        // closes the dialog for every caller.
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    public void showLoadingMsg(String msg) {
        showLoading(msg);
    }

    public void showLoadingWithMsg(String msg) {
        showLoading(msg);
    }

    public void showProcessing(String msg) {
        showLoading(msg);
    }

    @Override
    public void hideLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    public boolean isLoadingShowing() {
        return loading != null && loading.isShowing();
    }

    /** Ends the refresh or load-more animation that a list reload of the given type started. */
    public void finishRefresh(RefreshType type, boolean success, SmartRefreshLayout layout) {
        // Any other type, null included, ends the load-more animation instead.
        if (type == RefreshType.PulltoRefresh) {
            layout.finishRefresh(success);
        } else {
            layout.finishLoadMore(success);
        }
    }

    // ---- messages ----

    public void showToast(String msg) {
        ToastUtil.show(msg);
    }

    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }

    public void showMessage(String msg) {
        ToastUtil.show(msg);
    }

    public void showTip(String msg) {
        ToastUtil.show(msg);
    }

    public void showSuccessTip(String msg) {
        ToastUtil.show(msg);
    }

    public void showError(String msg) {
        ToastUtil.showError(msg);
    }

    // ---- input ----

    public void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // When nothing in that activity has focus, there is no window token to close the keyboard
        // on, so nothing happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void hideSoftKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    /** True when called again within 500 ms of the last call. */
    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: calls at 1000 ms and 1300 ms make the second return true; a third call at 1900
        // ms is 600 ms later and returns false. The time is stored even on a fast call, so taps
        // 400 ms apart keep returning true.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
