/*
 * Runs the screen that voids a completed pre-authorization on a card reader. onCreate reads the
 * launch extras into voidMsg and a PreAuthCompleteVoidTransaction presenter. The inherited reader
 * callbacks then drive the flow: onBill connects the chosen device, onDeviceInfo starts card
 * reading, and onCardAndPinRead either submits at once or opens CpSignatureActivity. The signature
 * result goes through ActivityHandler on the main looper, which leads to either execute or a
 * cancel result code. bizState, set here and in the base class, decides how the back action, the
 * left button and Bluetooth changes are handled.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.util.MainThreadHandler;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.BluetoothState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.CpBizState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.release.ReleaseCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthCompleteVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.pay.PreAuthCompleteVoidTransaction;

import java.lang.ref.SoftReference;

/**
 * Des： 预授权完成撤销  commons business view layer
 */

public class CPPreAuthCompleteVoidActivity extends ReadCardActivity {

    /**
     * Filled from the "INTENT_KEY_MSG" extra; its amt field is the amount handed to startReadCard.
     * It stays null when the intent carried no extras.
     */
    public CPPreAuthCompleteVoidMsg voidMsg;
    /**
     * Built only when extras exist. Every use is null-guarded, so without extras each callback
     * that needs it does nothing.
     */
    public PreAuthCompleteVoidTransaction presenter;
    /**
     * Created in initData on every onCreate, so it is non-null whenever onActivityResult can run.
     */
    private ActivityHandler signatureHandler;

    /**
     * Stores the message and callback key under the same two keys initData reads back, so the key
     * strings in both places must match. The screen is started without a result request; the
     * outcome is reported through the presenter, which holds callbackKey.
     */
    public static void start(Activity activity, CPPreAuthCompleteVoidMsg msg, long callbackKey) {
        Bundle b = new Bundle();
        b.putParcelable("INTENT_KEY_MSG", msg);
        b.putLong("INTENT_KEY_CALLBACK_KEY", callbackKey);
        Intent intent = new Intent(activity, CPPreAuthCompleteVoidActivity.class);
        intent.putExtras(b);
        activity.startActivity(intent);
    }


    /**
     * Reached from ActivityHandler for message what 201, which onActivityResult sends when the
     * signature screen returns RESULT_CANCELED.
     */
    public static void onSignatureCancelled(CPPreAuthCompleteVoidActivity activity) {
        activity.cancelPayment();
    }

    /**
     * Reached from ActivityHandler for message what 200, carrying the bitmap bytes taken from the
     * signature result.
     */
    public static void onSignatureReceived(CPPreAuthCompleteVoidActivity activity, byte[] bitmap) {
        activity.finishWithSignature(bitmap);
    }

    /**
     * Hands the presenter the deviceInfo, cardInfo and pinInfo fields together with the bitmap. A
     * null bitmap is what the signature-free path passes.
     */
    private void submitSignature(byte[] bitmap) {
        if (presenter != null)
            presenter.execute(deviceInfo, cardInfo, pinInfo, bitmap, this);
    }

    /**
     * The loading dialog is shown before the presenter starts work; it is dismissed on the error
     * paths and by code outside this method.
     */
    private void finishWithSignature(byte[] bitmap) {
        showLoadingDialog();
        submitSignature(bitmap);
    }

    private void initData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            voidMsg = b.getParcelable("INTENT_KEY_MSG");
            // If the key is absent, getLong returns 0, and that value is passed to the presenter
            // unchanged.
            long callbackKey = b.getLong("INTENT_KEY_CALLBACK_KEY");
            presenter = new PreAuthCompleteVoidTransaction(this, voidMsg, callbackKey);
        }
        // Bound to the main looper, so signature results are always handled on the UI thread,
        // after onActivityResult has returned.
        signatureHandler = new ActivityHandler(MainThreadHandler.getMainLooperFrom(this), this);
    }


    private void initViews() {
    }

    /**
     * Uses the same result code as the back action outside a trade.
     */
    private void cancelPayment() {
        if (presenter != null) {
            presenter.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
        }
    }

    /**
     * The superclass handler runs first. The request code 200 used here is the one
     * onActivityResult matches; when no signature is needed, the null-bitmap submit runs straight
     * away.
     */
    @Override
    public void onCardAndPinRead(CardInfo readCardInfo, PinInfo pinInfo, boolean isSignFree) {
        super.onCardAndPinRead(readCardInfo, pinInfo, isSignFree);
        if (!isSignFree) {
            //REMARK: 需要签名，显示签名界面
            startActivityForResult(new Intent(this, CpSignatureActivity.class), 200);
        } else {
            showLoadingDialog();
            submitSignature(null);
        }
    }

    @Override
    public void onError(MPOSException e) {
        // The loading dialog is hidden and the search fragment, if one exists, switches to its
        // connection-failed view; onDeviceError does the same.
        super.onError(e);
        dismissLoading();
        if (searchFragment != null)
            searchFragment.showConnectFailed();
    }

    @Override
    public void onDeviceInfo(DeviceInfoData deviceInfo) {
        super.onDeviceInfo(deviceInfo);
        dismissLoading();
        if (voidMsg != null && null != presenter) {
            startReadCard(voidMsg.amt, presenter.getTxnType());
        }
    }

    @Override
    public void onBill(DeviceInfo2 d) {
        super.onBill(d);
        setTitleText(String.format(getResources().getString(R.string.bill99_dialog_loading_connecting), d.name));
        setBizState(CpBizState.CP_BIZ_CONNECT_DEVICE);
        if (presenter != null)
            presenter.initWithParams(d, this);
    }

    @Override
    public void onBluetoothStateChanged(BluetoothState state) {
        switch (bizState) {
            case CP_BIZ_NONE: {
                switch (state) {
                    case BLUETOOTH_STATE_OFF:
                        showToast(R.string.bill99_open_bluetooth_fail_tip);
                        break;
                    case BLUETOOTH_STATE_ON:
                        enableSearchFragment();
                        break;
                }
                break;
            }
            case CP_BIZ_SEARCH_DEVICE:
                setTitleText(R.string.bill99_select_pos);
                break;
            case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
                setTitleText(R.string.bill99_connect_pos);
                break;
        }
    }

    @Override
    public void onDeviceError(MPOSException exception) {
        super.onDeviceError(exception);
        dismissLoading();
        if (searchFragment != null)
            searchFragment.showConnectFailed();
    }

    //cancel
    @Override
    public void onNavigateBack() {
        // The superclass runs first. In CP_BIZ_TRADE the back action is only logged, so a running
        // trade is not abandoned. In any other state, SDK_CLIENT_1005 is reported through the
        // presenter.
        super.onNavigateBack();

        if (this.bizState == CpBizState.CP_BIZ_TRADE) {
            Cat.t("CLIENT_BIZ").i("back key is disable");
            LogCat.t("CLIENT_BIZ").i("back key is disable");
        } else {
            if (presenter != null)
                presenter.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
        }
    }

    @Override
    public void onLeftButtonClick() {
        // Before card reading, the button restarts the device search. During reading, PIN entry or
        // signing, it stops the reader, disconnects without a callback and returns to the search
        // screen. Any other state, such as CP_BIZ_TRADE, is left untouched.
        super.onLeftButtonClick();
        switch (bizState) {
            case CP_BIZ_NONE:
            case CP_BIZ_SEARCH_DEVICE:
            case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
            case CP_BIZ_CONNECT_DEVICE: {
                if (searchFragment != null)
                    searchFragment.startSearch(false);
                break;
            }
            case CP_BIZ_READ_CARD:
            case CP_BIZ_INPUT_PIN:
            case CP_BIZ_SIGN_UP: {
                if (readCardFragment != null)
                    readCardFragment.stopReader();

                if (presenter != null)
                    presenter.disconnectDevice((ReleaseCallback) null);

                Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_SEARCH_DEVICE");
                Cat.t("CLIENT_BIZ").i("onBackEvent currentFragment is:" + (fragment != null ? "NOT NULL" : "NULL"));
                LogCat.t("CLIENT_BIZ").i("onBackEvent currentFragment is:" + (fragment != null ? "NOT NULL" : "NULL"));
                // The state is reset before the search fragment appears, so later Bluetooth
                // changes take the CP_BIZ_NONE branch.
                bizState = CpBizState.CP_BIZ_NONE;
                showSearchFragment(false);
                break;
            }
        }
    }

    @Override
    public void onNotify(String text) {
        // Notifications and subtitles both go to showMessageOnView, while titles go to
        // showAlertOnView. Only onNotify also calls the superclass.
        super.onNotify(text);
        if (presenter != null)
            presenter.showMessageOnView(text, this);
    }

    @Override
    public void onTitle(String tile) {
        if (null != presenter)
            presenter.showAlertOnView(tile, this);
    }

    @Override
    public void onSubtitle(String message) {
        if (null != presenter)
            presenter.showMessageOnView(message, this);
    }

    @Override
    public void onDone() {
        super.onDone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 200 is handled, and the superclass is not called. RESULT_OK becomes what
        // 200 with the "INTENT_SIGNATURE_BITMAP" bytes, RESULT_CANCELED becomes 201, and any other
        // result code sends nothing.
        switch (requestCode) {
            case 200: {
                Message message = null;
                if (resultCode == Activity.RESULT_OK) {
                    message = new Message();
                    message.what = 200;
                    byte[] bitmap = data.getByteArrayExtra("INTENT_SIGNATURE_BITMAP");
                    message.obj = bitmap;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    message = new Message();
                    message.what = 201;
                } else {
                    //no signature.
                    break;
                }

                signatureHandler.sendMessage(message);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData runs after super so the intent extras are read before any reader callback can
        // use presenter or voidMsg.
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    /**
     * Static, and it holds the activity only through a SoftReference, so a queued message does not
     * pin the activity. If the reference has been cleared, the message is dropped.
     */
    public static class ActivityHandler extends Handler {
        private final SoftReference<CPPreAuthCompleteVoidActivity> activityRef;

        public ActivityHandler(Looper looper, CPPreAuthCompleteVoidActivity activity) {
            super(looper);
            activityRef = new SoftReference<CPPreAuthCompleteVoidActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CPPreAuthCompleteVoidActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            obtainMessage();
            super.handleMessage(msg);
            // These what values mirror the ones onActivityResult sets; any other value is ignored.
            switch (msg.what) {
                case 200: {
                    onSignatureReceived(activity, (byte[]) msg.obj);
                    break;
                }
                case 201: {
                    onSignatureCancelled(activity);
                    break;
                }
            }
        }
    }
}
