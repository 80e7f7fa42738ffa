/*
 * Runs the pre-authorization card payment screen on top of ReadCardActivity, which supplies the
 * fragments, the bizState field and the deviceInfo, cardInfo and pinInfo fields. launch packs the
 * message and callback key into the intent, and onCreate turns them into a PreAuthTransaction
 * presenter. Device callbacks then move the flow from Bluetooth search to connecting (onBill), to
 * card reading (onDeviceInfo), and to an optional signature step. The signature result comes back
 * through onActivityResult and is posted through ActivityHandler before the presenter executes the
 * transaction. Back and cancel paths report SDK_CLIENT_1005 through the presenter, except that
 * back is ignored in CP_BIZ_TRADE.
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
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.pay.PreAuthTransaction;

import java.lang.ref.SoftReference;

/**
 * 预授权交易界面, 支持界面初始化和加载不同的fragment
 */
public class CPPreAuthActivity extends ReadCardActivity {

    /**
     * The extra keys written here must match the ones initData reads; the callback key is handed
     * unchanged to the presenter.
     */
    public static void launch(Activity parent, CPPreAuthMsg msg, long callbackKey) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("INTENT_KEY_MSG", msg);
        bundle.putLong("INTENT_KEY_CALLBACK_KEY", callbackKey);
        Intent intent = new Intent(parent, CPPreAuthActivity.class);
        intent.putExtras(bundle);
        parent.startActivity(intent);
    }
    /**
     * Created in initData during onCreate, so it exists before any signature result can reach
     * onActivityResult.
     */
    private ActivityHandler signatureHandler;

    public CPPreAuthMsg preAuthMsg;

    /**
     * Stays null when the intent carried no extras, which is why every use below checks it first.
     */
    public PreAuthTransaction presenter;
    /**
     * Holds the activity only through a SoftReference, so a pending message does not keep the
     * screen strongly reachable; if the reference has been cleared, the message is dropped.
     */
    public static class ActivityHandler extends Handler {
        private final SoftReference<CPPreAuthActivity> activityRef;

        public ActivityHandler(Looper mainLooperFrom,
                               CPPreAuthActivity payment) {
            super(mainLooperFrom);
            activityRef = new SoftReference<>(payment);
        }

        @Override
        public void handleMessage(Message msg) {
            CPPreAuthActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            obtainMessage();
            super.handleMessage(msg);
            // Code 200 carries the signature bytes and 201 means the signature screen was
            // cancelled; any other code is ignored.
            switch (msg.what) {
                case 200:
                    CPPreAuthActivity.handleSignatureMessage(activity, (byte[])msg.obj);
                    break;
                case 201:
                    CPPreAuthActivity.onCancelMessage(activity);
                    break;
            }
        }
    }
    
    /**
     * Static bridge that lets the nested handler reach the private cancelTrade.
     */
    public static void onCancelMessage(CPPreAuthActivity activity) {
        activity.cancelTrade();
    }
    
    public static void handleSignatureMessage(CPPreAuthActivity activity, byte[] bitmap) {
        activity.onSignatureResult(bitmap);

    }
    
    /**
     * Sends the inherited device, card and PIN data with the signature; bitmap is null when no
     * signature is needed, and nothing happens if presenter was never built.
     */
    private void submitSignature(byte[] bitmap) {
        if(null != presenter) {
            presenter.execute(deviceInfo, cardInfo, pinInfo, bitmap, this);
        }
    }
    
    /**
     * The loading dialog is shown before the submit so it covers the whole presenter call.
     */
    private void onSignatureResult(byte[] bitmap) {
        showLoadingDialog();
        submitSignature(bitmap);
    }

    /**
     * If the callback key extra is absent, getLong returns 0. The handler is built even without
     * extras, so signature messages can still be posted.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            preAuthMsg = bundle.getParcelable("INTENT_KEY_MSG");
            long callbackKey = bundle.getLong("INTENT_KEY_CALLBACK_KEY");
            presenter = new PreAuthTransaction(this, preAuthMsg, callbackKey);
        }
        signatureHandler = new ActivityHandler(
                MainThreadHandler.getMainLooperFrom(
                        this),
                this);
    }
    /*退出本页*/
    private void cancelTrade() {
        // Reports the same SDK_CLIENT_1005 code as a back press outside CP_BIZ_TRADE.
        if(null != presenter) {
            presenter.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
        }
    }

    @Override
    public void onCardAndPinRead(CardInfo cardInfo, PinInfo pinInfo, boolean b) {
        super.onCardAndPinRead(cardInfo, pinInfo, b);
        // When b is false, the signature screen opens with request code 200, which
        // onActivityResult matches; when true, the transaction is submitted at once with a null
        // signature.
        if(!b) {
            Intent intent = new Intent(this, CpSignatureActivity.class);
            startActivityForResult(intent,  200);
        } else {
            showLoadingDialog();
            submitSignature(null);
        }
    }

    @Override
    public void onError(MPOSException e) {
        super.onError(e);
        dismissLoading();
        if (searchFragment != null) {
            searchFragment.showConnectFailed();
        }
    }
 
    @Override
    public void onDeviceInfo(DeviceInfoData deviceInfoData) {
        super.onDeviceInfo(deviceInfoData);
        dismissLoading();
        // Card reading starts only once device info has arrived, using the amount from the message
        // and the transaction type from the presenter.
        if(null != preAuthMsg && null != presenter) {
            startReadCard(preAuthMsg.amt, presenter.getTxnType());
        }
    }

    @Override
    public void onBill(DeviceInfo2 device) {
        super.onBill(device);
        // device.name is read before any check, so device must be non-null; the state becomes
        // CP_BIZ_CONNECT_DEVICE before the presenter starts connecting.
        setTitleText(String.format(getResources().getString(R.string.bill99_dialog_loading_connecting), device.name));
        setBizState(CpBizState.CP_BIZ_CONNECT_DEVICE);
        if(null != presenter) {
            presenter.initWithParams(device, this);
        }
    }

    @Override
    public void onBluetoothStateChanged(BluetoothState state) {
        // A value of 0 sets no title. Only CP_BIZ_NONE reacts to the Bluetooth state itself, and
        // the search states set the same title for any state.
        int strId = 0;
        
        switch(bizState){
            case CP_BIZ_NONE:
                // With Bluetooth turned on, the search fragment is enabled; with it off, only a
                // toast is shown.
                switch(state) {
                    case BLUETOOTH_STATE_ON:
                        enableSearchFragment();
                        break;
                    case BLUETOOTH_STATE_OFF:
                        showToast(R.string.bill99_open_bluetooth_fail_tip);
                        break;
                    default:
                        break;
                }
                break;
            case CP_BIZ_SEARCH_DEVICE:
                strId = R.string.bill99_select_pos;
                break;
            case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
                strId = R.string.bill99_connect_pos;
                break;
            default:
                break;
        }
        if(strId > 0) {
            setTitleText(strId);
        }
    }

    @Override
    public void onDeviceError(MPOSException e) {
        super.onDeviceError(e);
        dismissLoading();
        if (searchFragment != null) {
            searchFragment.showConnectFailed();
        }
    }

    @Override
    public void onNavigateBack() {
        super.onNavigateBack();
        // During CP_BIZ_TRADE a back press is only logged, so a running trade cannot be abandoned
        // this way.
        if (bizState == CpBizState.CP_BIZ_TRADE) {
            Cat.t("CLIENT_BIZ").i("back key is disable");
            LogCat.t("CLIENT_BIZ").i("back key is disable");
        } else {
            if(null != presenter) {
                presenter.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
            }
        }
    }

    @Override
    public void onLeftButtonClick() {
        super.onLeftButtonClick();
        // In search and connect states, the left button restarts the search. In signing, PIN or
        // card states, it stops the reader, disconnects the device and returns to the search
        // screen.
        switch (bizState) {
            case CP_BIZ_NONE:
            case CP_BIZ_SEARCH_DEVICE:
            case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
            case CP_BIZ_CONNECT_DEVICE:
                if (searchFragment != null) {
                    searchFragment.startSearch(false);
                }
                break;
            case CP_BIZ_SIGN_UP:
            case CP_BIZ_INPUT_PIN:
            case CP_BIZ_READ_CARD:
                if (readCardFragment != null) {
                    readCardFragment.stopReader();
                }
                if(null != presenter) {
                    presenter.disconnectDevice(null);
                }
                // The lookup result is only logged and does not change the flow.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_SEARCH_DEVICE");
                Cat.t("CLIENT_BIZ").i("onBackEvent currentFragment is:" + (fragment == null? "NULL" : "NOT NULL"));
                LogCat.t("CLIENT_BIZ").i("onBackEvent currentFragment is:" + (fragment == null? "NULL" : "NOT NULL"));
                // bizState is reset to CP_BIZ_NONE before the search fragment is shown, so later
                // Bluetooth callbacks take the CP_BIZ_NONE branch.
                bizState = CpBizState.CP_BIZ_NONE;
                showSearchFragment(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotify(String msg) {
        super.onNotify(msg);
        if(null != presenter) {
            presenter.showMessageOnView(msg, this);
        }
    }

    @Override
    public void onTitle(String msg) {
        // Unlike onNotify and onSubtitle, a title goes to the presenter's alert display, and super
        // is not called.
        if(null != presenter) {
            presenter.showAlertOnView(msg, this);
        }
    }

    @Override
    public void onSubtitle(String msg) {
        if(null != presenter) {
            presenter.showMessageOnView(msg, this);
        }
    }

    @Override
    public void onDone() {
        super.onDone();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Message msg = null;
        // Only request code 200 is handled. RESULT_OK becomes message 200 holding the byte array,
        // RESULT_CANCELED becomes message 201, and any other result sends nothing.
        if(requestCode == 200) {
            if(resultCode == RESULT_OK){
                msg = new Message();
                msg.what = 200;
                msg.obj = data.getByteArrayExtra("INTENT_SIGNATURE_BITMAP");
            } else if(resultCode == RESULT_CANCELED) {
                msg = new Message();
                msg.what = 201;
            }
            if(msg != null) {
                // Posting through the handler processes the result on the main looper in a later
                // turn instead of inside this callback.
                signatureHandler.sendMessage(msg);
            }
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first so the presenter and the handler exist before any callback uses
        // them.
        initData();
        initViews();
    }

    private void initViews() {

    }

}
