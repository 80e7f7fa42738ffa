/*
 * Shows a title and body text, fetched from the server, that describe another way to unfreeze an
 * account. onCreate builds the screen and calls initData, which starts loadQuestionInfo.
 * loadQuestionInfo shows a loading indicator and runs the request with common parameters under
 * this screen's lifecycle. On a successful result, showQuestionInfo writes the bean into tvTitle
 * and tvContent. Views are found through _$_findCachedViewById, which keeps each lookup in
 * viewCache.
 */
package com.galbevo.auth.ui.unfreeze;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbevo.auth.R;
import com.galbevo.auth.entity.QuestionInfoBean;
import com.galbevo.commonbusiness.entity.ResponseInfo;

import app.auth.net.ApiHolder;
import base.net.ApiCallback;
import base.net.RequestHelper;
import base.core.BaseActivity;
import app.resource.RequestExtensionsKt;

import java.util.HashMap;

import io.reactivex.Observable;

public final class OtherUnfreezeAccountActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_other_unfreeze_account);
        setStatusBarColor(R.color.common_bg_white, true);
        initToolbar(true, "其他解冻方式");
        initData();
    }

    public final void initData() {
        loadQuestionInfo();
    }

    public final void loadQuestionInfo() {
        // The callback is bound to this screen, so a failed request hides the loading too.
        showLoading();
        Observable observable = ApiHolder.getService()
                .freezeQuestion(RequestHelper.commonParams());
        RequestExtensionsKt.requestWithLifecycle(observable, this,
                new ApiCallback<ResponseInfo<QuestionInfoBean>>(this) {
                    @Override
                    public void onNext(ResponseInfo<QuestionInfoBean> t) {
                        // The indicator is hidden before the result is checked, so a response
                        // carrying a failure code also clears it and leaves the texts unchanged.
                        OtherUnfreezeAccountActivity.this.hideLoading();
                        if (t.isSuccessResult()) {
                            showQuestionInfo(t.getData());
                        }
                    }
                });
    }

    public final void showQuestionInfo(QuestionInfoBean bean) {
        // A null data bean is ignored, and the layout's default texts remain.
        if (bean != null) {
            TextView tvTitle = (TextView) _$_findCachedViewById(R.id.tvTitle);
            tvTitle.setText(bean.getTitle());
            TextView tvContent = (TextView) _$_findCachedViewById(R.id.tvContent);
            tvContent.setText(bean.getContent());
        }

    }

    /**
     * Static pass-through that calls showQuestionInfo on the given instance and does nothing else.
     */
    public static final void access$showQuestionInfo(OtherUnfreezeAccountActivity activity, QuestionInfoBean bean) {
        activity.showQuestionInfo(bean);
    }

    // Looks up a view by id once and caches it.
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }


    public HashMap viewCache;
}
