/*
 * Shows a scan-to-pay QR code and drives one payment for the life of the screen. onCreateView
 * reads the message and callback key from the arguments, lets the subclass build its views, starts
 * a ScanConsumeWithListener with this fragment as its listener, and then ramps the screen
 * brightness up. Each auth code delivered to onAuthCode is encoded into a QR bitmap with a wallet
 * logo chosen from the message's pay type. Finished and pending results, and a confirmed cancel
 * from the back key, all go through finishPayment. It marks the fragment finished, undoes the
 * brightness change and the wake lock, and notifies the finish listener. The finished flag is
 * shared state that stops later cancel dialogs and wake-lock acquisition.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.view;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.util.ScreenUtils;
import com.dalvonor.smartpos.sdk.basic.widget.CustomDialog;
import com.dalvonor.smartpos.sdk.core.base.ui.BaseFragment;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.payment.scan.controller.ScanConsumeWithListener;
import com.dalvonor.smartpos.sdk.core.payment.scan.controller.ScanListener;
import com.dalvonor.smartpos.sdk.core.payment.scan.barcode.BarcodeUtils;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanCsbConsumeModel;

import com.google.zxing.WriterException;

/**
 * Built on the framework-fragment base, and acts as the ScanListener that receives auth codes and
 * outcomes from the payment presenter.
 */
public abstract class BaseQRCodePaymentFragment extends BaseFragment implements ScanListener{
    //关键字
    public static final String KEY_MSG = "msg";
    /**
     * QRCodePaymentActivity writes its intent extras under these same two keys, so renaming either
     * key here changes both sides.
     */
    public static final String KEY_CALLBACK_KEY = "callback_key";

    /**
     * Subclasses set these in initView. onAuthCode draws only while qrImageView is non-null and
     * qrSize is nonzero, and onDestroyView recycles whatever bitmap is shown here.
     */
    public ImageView qrImageView;
    public int qrSize;
    /**
     * 支付消息
     */
    public ScanCsbConsumeModel payMsg;

    /**
     * 支付业务回调
     */
    public ScanConsumeWithListener paymentPresenter;

    /**
     * Read from the arguments and passed unchanged to the presenter; a missing key reads as 0.
     */
    private long callbackKey;
    /**
     * Held only from the frame where the brightness ramp reaches 0.9 until restoreBrightness
     * releases it.
     */
    private PowerManager.WakeLock wakeLock;
    private ValueAnimator brightnessAnimator;

    private CustomDialog cancelDialog;

    /**
     * 分配钱包
     */
    public enum CsbBrand {
        /**
         * Each csbCode is compared with the message's payType to pick the QR logo and the display
         * name, and the first constant is also the logo fallback for unknown types.
         */
        bill99("快钱钱包", "99BILLCSB", R.drawable.bill99_csb_kuaiqian_logo),
        weixin("微信", "WECHATCSB", R.drawable.bill99_csb_wechat_logo),
        zhifubao("支付宝", "ALIPAYCSB", R.drawable.bill99_csb_alipay_logo),
        cup("银联", "CUPCSB", R.drawable.bill99_csb_yinlian_logo);

        private final String displayName;
        private final String csbCode;
        private final int logoResId;

        CsbBrand(String displayName, String csbCode, int logoResId) {
            this.displayName = displayName;
            this.csbCode = csbCode;
            this.logoResId = logoResId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getCsbCode() {
            return csbCode;
        }

        public int getLogoResId() {
            return logoResId;
        }
    }

    /**
     * 初始化函数
     */
    public abstract void initView(View rootView);

    /**
     * The arguments are read first. Without a message, finishPayment has already run and the bare
     * layout is returned: no views are initialized, no payment starts and brightness is left
     * alone.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);

        readArguments();

        if (payMsg == null) {
            return rootView;
        }

        initView(rootView);

        // The presenter gets this fragment as its listener only after initView, so the QR fields
        // are already set up by the time auth codes can arrive.
        startPayment();
        animateBrightness();

        return rootView;
    }

    /**
     * 结束支付
     */
    public void finishPayment(){
        // Set first, so that showCancelDialog and the wake-lock step of the brightness ramp stop
        // acting once payment is over. Each call, including a repeated one, notifies the finish
        // listener again.
        finished = true;
        restoreBrightness();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /**
     * A missing bundle or message finishes at once, and onCreateView then returns before initView
     * and startPayment.
     */
    private void readArguments(){
        Bundle arguments = getArguments();
        if (arguments != null) {
            payMsg = arguments.getParcelable(KEY_MSG);
            callbackKey = arguments.getLong(KEY_CALLBACK_KEY);
            if (payMsg != null) {
                return;
            }
        }
        finishPayment();
    }

    /**
     * Public cancel entry used by the back key. It only asks for confirmation, and does nothing
     * once payment has finished.
     */
    public void requestCancel(){
        showCancelDialog();
    }

    /**
     * equals is called on the constant, so a null payType falls through to the bill99 logo like
     * any unknown code.
     */
    private Bitmap createLogoBitmap(String payType){
        CsbBrand brand;
        if (CsbBrand.bill99.getCsbCode().equals(payType)) {
            brand = CsbBrand.bill99;
        } else if (CsbBrand.weixin.getCsbCode().equals(payType)) {
            brand = CsbBrand.weixin;
        } else if (CsbBrand.zhifubao.getCsbCode().equals(payType)) {
            brand = CsbBrand.zhifubao;
        } else if (CsbBrand.cup.getCsbCode().equals(payType)) {
            brand = CsbBrand.cup;
        } else {
            brand = CsbBrand.bill99;
        }
        return BitmapFactory.decodeResource(getResources(), brand.getLogoResId());
    }

    private void startPayment(){
        // A new presenter is built on each call from the activity, message and callback key, and
        // this fragment becomes its listener before onPaymentResult is called.
        paymentPresenter = new ScanConsumeWithListener(getActivity(), payMsg, callbackKey);
        paymentPresenter.setListener(this);
        paymentPresenter.onPaymentResult();
    }

    @Override
    public void onFinished() {
        dismissCancelDialog();
        finishPayment();
    }

    @Override
    public void onPending() {
        dismissCancelDialog();
        finishPayment();
    }

    /**
     * Single listener slot: a later setter call replaces it, and while it is null finishPayment
     * notifies nobody.
     */
    public OnFinishListener finishListener;

    public interface OnFinishListener {
        void onFinish();
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Screen level saved when the ramp starts; it stays 0 if the ramp never ran.
     */
    private float originalBrightness;

    @Override
    public void onDestroyView() {
        // Brightness is restored here even if payment never finished, and the QR bitmap is freed
        // because the view is going away.
        super.onDestroyView();

        restoreBrightness();
        if (qrImageView != null) {
            recycleImageViewBitmap(qrImageView);
        }
    }

    public void recycleImageViewBitmap(ImageView iv) {
        // The cast expects a BitmapDrawable, which is what setImageBitmap produces; a null
        // drawable casts to null and the method returns.
        BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = drawable.getBitmap();
        // A bitmap that is already recycled is skipped, so a repeated call does nothing.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Cat.t("CLIENT_BIZ").d("BaseQRCodePaymentFragment recycleImageViewBitmap");
        LogCat.t("CLIENT_BIZ").d("BaseQRCodePaymentFragment recycleImageViewBitmap");
        bitmap.recycle();
    }

    @Override
    public void onPause() {
        super.onPause();

        Cat.t("CLIENT_BIZ").d("BaseQRCodePaymentFragment onPause");
        LogCat.t("CLIENT_BIZ").d("BaseQRCodePaymentFragment onPause");
    }

    public abstract int getLayoutId();

    @Override
    public void onAuthCode(String authCode) {
        // Null and empty codes are ignored and leave the current image in place.
        if (authCode == null || TextUtils.isEmpty(authCode)) {
            return;
        }

        try {
            // Skipped silently when the subclass has not set the view or the size.
            if(qrSize != 0 && qrImageView != null) {
                // The logo follows payMsg.payType: for example "WECHATCSB" gives the wechat logo,
                // while an unknown code gives the bill99 one.
                Bitmap bitmap = BarcodeUtils.encodeQrWithLogo(authCode, createLogoBitmap(payMsg.payType), qrSize);
                qrImageView.setImageBitmap(bitmap);
            }
        }catch(WriterException e){
            // An encoding failure prints the trace and clears the previous image.
            e.printStackTrace();
            qrImageView.setImageBitmap(null);
        }
    }

    private void animateBrightness() {
        // Saved so that restoreBrightness can return the screen to this level.
        originalBrightness = ScreenUtils.getBrightness(getActivity());

        // Ramps from the saved level to 0.9 over 2000 ms, and every frame pushes its value to the
        // screen.
        brightnessAnimator = ValueAnimator.ofFloat(originalBrightness, 0.9f);
        brightnessAnimator.setDuration(2000);
        brightnessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                // Frames that arrive after the fragment has detached are dropped.
                if(getActivity()==null){return;}

                ScreenUtils.setBrightness(getActivity(), value);
                // The wake lock is taken once the ramp reaches 0.9, unless payment has finished or
                // the view is gone.
                if (value >= 0.9f && (wakeLock == null || !wakeLock.isHeld())
                        && !finished && getView() != null) {
                    wakeLock = ScreenUtils.acquireScreenWakeLock(getActivity());
                }
            }
        });
        brightnessAnimator.start();
    }

    private void restoreBrightness() {
        // Cancelling first stops later frames from raising the level again, or from taking a new
        // wake lock, after the restore.
        if (brightnessAnimator != null) {
            brightnessAnimator.cancel();
        }
        try {
            // A failure while releasing is only logged, so the brightness restore below still
            // runs.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Cat.e(e.getMessage());
        }

        // originalBrightness is still 0 when finishPayment runs before animateBrightness, as from
        // readArguments, and a 0 level skips the restore.
        if (getActivity() != null && originalBrightness > 0) {
            ScreenUtils.setBrightness(getActivity(), originalBrightness);
        }
    }

    private void showCancelDialog() {
        // No dialog is shown once payment has finished.
        if (finished) {
            return;
        }

        if (cancelDialog == null) {
            // Built once and reused. setCancelable(false) leaves its two buttons as the only way
            // to close it.
            cancelDialog = new CustomDialog.Builder(getActivity())
                    .setMessage(R.string.bill99_dialog_trans_warning_msg)
                    .setPositiveButton(R.string.bill99_dialog_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming reports the failure, ends the payment, and then sends
                            // SDK_CLIENT_1033 through the presenter. With no presenter, confirming
                            // only closes the dialog.
                            if (paymentPresenter != null) {
                                paymentPresenter.onPaymentFailed();
                                finishPayment();
                                paymentPresenter.failWithErrorCode(ResultCode.SDK_CLIENT_1033);
                            }
                        }
                    }).setNegativeButton(R.string.bill99_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create();
        }

        cancelDialog.show();
    }

    private void dismissCancelDialog() {
        // Only a dialog that exists and is showing is dismissed.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event){
        // Only a back-key ACTION_DOWN is consumed, and it returns true so the host skips its
        // default back handling; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            requestCancel();

            return true;
        }
        return false;
    }

    /**
     * Set by finishPayment and never cleared.
     */
    private boolean finished;

    /**
     * 不同扫码品牌显示不同的文案
     */
    public String getBrandName(String payType){
        // Unlike createLogoBitmap, an unknown or null pay type yields an empty string instead of a
        // fallback brand.
        CsbBrand brand;
        if (CsbBrand.bill99.getCsbCode().equals(payType)) {
            brand = CsbBrand.bill99;
        } else if (CsbBrand.weixin.getCsbCode().equals(payType)) {
            brand = CsbBrand.weixin;
        } else if (CsbBrand.zhifubao.getCsbCode().equals(payType)) {
            brand = CsbBrand.zhifubao;
        } else if (CsbBrand.cup.getCsbCode().equals(payType)) {
            brand = CsbBrand.cup;
        } else {
            return "";
        }

        return brand.getDisplayName();
    }

}
