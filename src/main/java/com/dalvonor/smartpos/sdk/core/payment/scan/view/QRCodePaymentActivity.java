/*
 * Hosts the QR payment screen in its own activity. start packs the message and callback key into
 * intent extras under the fragment's keys. onCreate hands them to ScanViewManager to place a
 * fragment in the container and registers a close callback that finishes the activity. Key presses
 * go to ScanViewManager before the default handling.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.core.base.ui.BaseActivity;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanCsbConsumeModel;

public class QRCodePaymentActivity extends BaseActivity {

    /**
     * Callers launch the screen through this method, so the extras always carry the two keys that
     * initViews reads back.
     */
    public static void start(Activity context, ScanCsbConsumeModel payMsg, long key){
        Bundle bundle = new Bundle();
        bundle.putParcelable(BaseQRCodePaymentFragment.KEY_MSG, payMsg);
        bundle.putLong(BaseQRCodePaymentFragment.KEY_CALLBACK_KEY, key);

        Intent intent = new Intent(context, QRCodePaymentActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void initViews(){
        // With no extras nothing is started and the container stays empty.
        Bundle args = getIntent().getExtras();
        if(args!=null){
            ScanCsbConsumeModel message = args.getParcelable(BaseQRCodePaymentFragment.KEY_MSG);
            long callbackKey = args.getLong(BaseQRCodePaymentFragment.KEY_CALLBACK_KEY);
            // The message may be null if it was not in the extras, and a missing key reads as 0.
            ScanViewManager.getInstance().startFragment(this, R.id.scan_csb_container, message, callbackKey);
        }
    }
    @Override
    public int getLayoutResId() {
        return R.layout.bill99_activity_scan_csb_container;
    }

    @Override
    public int getTitleResId() {
        // 0 is returned here, and isNavigable returns false, for a screen with no title and no
        // back navigation; the two navigation callbacks below are left empty.
        return 0;
    }

    @Override
    public boolean isNavigable() {
        return false;
    }

    @Override
    public void onNavigateBack() {

    }

    @Override
    public void onLeftButtonClick() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        registerFinishListener();
    }

    // 扫码流程结束时关闭页面
    private void registerFinishListener() {
        ScanViewManager.getInstance().setCallback(new ScanViewManager.OnCloseListener() {
            @Override
            public void onClose() {
                // Closes this activity when ScanViewManager reports that the scan flow is over.
                QRCodePaymentActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default handling runs only when ScanViewManager does not consume the key, for
        // example any key other than a back press it handles.
        return ScanViewManager.getInstance().dispatchKeyEvent(keyCode, event)
               || super.onKeyDown(keyCode, event);
    }

}
