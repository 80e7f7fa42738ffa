/*
 * Lets a merchant unfreeze their account by passing a face verification, or open another unfreeze
 * option. initData creates the success and failure popups and the face task. It then fills in the
 * merchant number and device serial from the merchant info already cached in MerchantInfoManager.
 * Tapping tvVerify starts the face task, and its callback shows one of the two popups; on success
 * it also asks MerchantInfoManager to fetch fresh merchant info. Tapping tvWatchRelation opens
 * OtherUnfreezeAccountActivity.
 */
package com.galbevo.auth.ui.unfreeze;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbevo.auth.R;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.face.task.OpenFaceTask2;

import app.auth.popup.UnfreezeFailPopup;
import app.auth.popup.UnfreezeSuccessPopup;
import base.core.BaseActivity;
import com.app.base.ui.face.FaceTaskCallback;
import app.merchant.info.MerchantInfoManager;

import java.util.HashMap;

public final class UnfreezeAccountActivity extends BaseActivity {

    public OpenFaceTask2 openFaceTask;

    public UnfreezeFailPopup mFreezeFailPopup;

    public UnfreezeSuccessPopup mFreezeSuccessPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_unfreeze_account);
        setStatusBarColor(R.color.common_bg_white, true);
        initToolbar(true, "我的账户");
        initData();
    }

    public final void initData() {
        this.mFreezeFailPopup = new UnfreezeFailPopup(this);
        this.mFreezeSuccessPopup = new UnfreezeSuccessPopup(this);
        // The popups are created first because every callback branch below shows one of them.
        this.openFaceTask = new OpenFaceTask2(this, new FaceTaskCallback() {

            @Override
            public void onSuccess() {
                MerchantInfoManager.Companion.getLazyInstance().requestMerchantInfo();
                getFreezeSuccessPopup(UnfreezeAccountActivity.this).showPopupWindow();
            }

            @Override
            public void onError(boolean retry, Exception e) {
                // Errors and cancellation share the failure popup and differ only in the reason
                // text set before it is shown.
                getFreezeFailPopup(UnfreezeAccountActivity.this).setReason(e.getMessage());
                getFreezeFailPopup(UnfreezeAccountActivity.this).showPopupWindow();
            }

            @Override
            public void onCancel() {
                getFreezeFailPopup(UnfreezeAccountActivity.this).setReason("已取消认证");
                getFreezeFailPopup(UnfreezeAccountActivity.this).showPopupWindow();
            }
        });
        // Reads the current value once instead of observing it, so info that arrives later does
        // not fill these fields.
        MerchantInfo info = MerchantInfoManager.Companion.getLazyInstance().getMerchantInfo().getValue();
        if (info != null) {
            TextView tvMerchantNo = (TextView) _$_findCachedViewById(R.id.tvMerchantNo);
            tvMerchantNo.setText(info.getCode());
            TextView tvSn = (TextView) _$_findCachedViewById(R.id.tvSn);
            tvSn.setText("设备SN号：" + info.getSn());
        }

    }

    public final void onClick(View v) {
        // A null view is treated as id 0, which no Android resource id uses, so the tap does
        // nothing.
        if ((v != null ? v.getId() : 0) == R.id.tvVerify) {
            // Without cached merchant info the verify tap does nothing, and the face task also
            // stays idle if initData has not built it.
            if (MerchantInfoManager.Companion.getLazyInstance().getMerchantInfo().getValue() != null) {
                OpenFaceTask2 faceTask = this.openFaceTask;
                if (faceTask != null) {
                    faceTask.start();
                }
            }
        } else if ((v != null ? v.getId() : 0) == R.id.tvWatchRelation) {
            Intent intent = new Intent(this, OtherUnfreezeAccountActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Static accessors for the popups, used from inside the face task callback.
     */
    public static final UnfreezeFailPopup getFreezeFailPopup(UnfreezeAccountActivity activity) {
        return activity.mFreezeFailPopup;
    }

    public static final UnfreezeSuccessPopup getFreezeSuccessPopup(UnfreezeAccountActivity activity) {
        return activity.mFreezeSuccessPopup;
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
