/*
 * Collects a handwritten signature and returns it to the caller as a byte array. Erase clears the
 * HandWriteView. Confirm checks that the view holds a valid signature, blocks repeat confirms with
 * the processing flag, shows a loading dialog and renders the bitmap on a worker thread. The bytes
 * travel through SignatureHandler on the main looper, which hides the dialog, sets an OK result
 * with the INTENT_SIGNATURE_BITMAP extra and finishes.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.util.MainThreadHandler;
import com.dalvonor.smartpos.sdk.basic.util.ToastUtils;
import com.dalvonor.smartpos.sdk.basic.widget.HandWriteView;
import com.dalvonor.smartpos.sdk.basic.widget.LoadingDialog;

import java.lang.ref.SoftReference;

import common.ui.base.BaseSignActivity;

public class CpSignatureActivity extends BaseSignActivity {
    /**
     * Same value CpSignUpToTradeActivity uses as its request code and checks in onActivityResult.
     */
    public static final int SIGN_REQUEST_CODE = 200;

    private Button confirmButton;
    private Button eraseButton;
    private LoadingDialog loadingDialog;
    private SignatureHandler handler;

    private HandWriteView signView;

    /**
     * Set on the first valid confirm and never cleared, so later taps are ignored while the
     * signature is rendered and returned.
     */
    private boolean processing;

    public static HandWriteView getSignView(CpSignatureActivity activity) {
        return activity.signView;
    }

    private void initHandler() {
        handler = new SignatureHandler(MainThreadHandler.getMainLooperFrom(this), this);
    }

    public static void saveSignature(CpSignatureActivity activity, byte[] signature) {
        activity.finishWithSignature(signature);
    }

    private void finishWithSignature(byte[] signature) {
        this.hideLoading();
        Intent intent = new Intent();
        intent.putExtra("INTENT_SIGNATURE_BITMAP", signature);
        // CpSignUpToTradeActivity checks RESULT_OK before it reads the extra.
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog.Builder().context(this).message(R.string.bill99_loading_dialog_text).build();
        signView = findViewById(R.id.signature_view);
        eraseButton = findViewById(R.id.btn_erase_sign);
        confirmButton = findViewById(R.id.btn_confirm_sign);
    }

    public static void confirmFromHandler(CpSignatureActivity activity) {
        activity.confirmSignature();
    }

    public static SignatureHandler getHandler(CpSignatureActivity activity) {
        return activity.handler;
    }

    private void bindListeners() {
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSignView(CpSignatureActivity.this).clear();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmFromHandler(CpSignatureActivity.this);
            }
        });
        signView.setOnSignListener(new HandWriteView.OnSignatureListener() {
            @Override
            public void OnSignInput(boolean isSigned) {
            }
        });
    }

    private void confirmSignature() {
        // When the view reports no valid signature, only a toast is shown and the screen stays
        // open.
        if(signView.isValid()) {
            Cat.t("CLIENT_BIZ").d("onConfirm isProcessing\uff1a %s", new Object[]{Boolean.valueOf(this.processing)});
            if(processing) {
                return;
            }

            processing = true;
            showLoading();
            // render the signature off the main thread, then hand it to the handler
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] cacheBitmap = getSignView(CpSignatureActivity.this).getCacheBitmap();
                    Message message = Message.obtain();
                    message.obj = cacheBitmap;
                    getHandler(CpSignatureActivity.this).sendMessage(message);
                }
            })).start();
        } else {
            ToastUtils.showToast(this, R.string.bill99_signature_empty_tips);
        }

    }

    private void showLoading() {
        if(this.loadingDialog != null) {
            this.loadingDialog.show();
        }

    }

    private void hideLoading() {
        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill99_fragment_cp_signature);
        Cat.t("CLIENT_BIZ").d("Signature begin");
        // The handler is built before the views are bound, so it exists before any confirm can
        // post to it.
        initHandler();
        initViews();
        bindListeners();
    }

    public interface SignatureListener {
        void onSignResult(int result);
    }

    public static class SignatureHandler extends Handler {
        /**
         * Holds the activity softly. Each message carries the rendered signature bytes in obj,
         * which saveSignature returns to the caller before finishing.
         */
        private final SoftReference<CpSignatureActivity> activityRef;

        public SignatureHandler(Looper looper, CpSignatureActivity activity) {
            super(looper);
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            CpSignatureActivity activity = this.activityRef.get();
            obtainMessage();
            super.handleMessage(message);
            CpSignatureActivity.saveSignature(activity, (byte[]) message.obj);
        }
    }
}
