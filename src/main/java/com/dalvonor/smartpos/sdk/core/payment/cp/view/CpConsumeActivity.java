/*
 * Runs a card-present consume payment screen on top of the card-reading base activity. It is
 * launched with a consume message and a callback key, which initData turns into a ConsumePayment
 * presenter. Reader callbacks then carry the flow from device selection and connection to reading
 * a card and PIN. A chip PIN entry opens a card-status query screen, and its result joins the
 * reader result in handleCardResult. That method either submits the trade at once or first opens a
 * signature screen, whose result comes back through onActivityResult and a main-looper Handler.
 * The shared bizState field decides how Bluetooth events, the left button and the back key behave.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.dalvonor.smartpos.sdk.basic.widget.CountDownDialog;
import com.dalvonor.smartpos.sdk.basic.widget.CustomDialog;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.cp.auth.AuthCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.BluetoothState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.CpBizState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResQueryCardStatus;
import com.dalvonor.smartpos.sdk.core.payment.cp.pay.ConsumePayment;
import com.dalvonor.smartpos.sdk.core.payment.cp.querycardstatus.QueryCardStatusCallback;

import java.lang.ref.SoftReference;

/**
 * 消费交易界面
 */
public class CpConsumeActivity extends ReadCardActivity {

    private final String tradeType = "1";

    /**
     * Does nothing when activity is null. The message and callback key go into a Bundle under the
     * same two keys that initData reads back, so those key strings must stay identical in both
     * places.
     */
    public static void start(Activity activity, CPConsumeMsg msg, long callbackKey) {
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("INTENT_KEY_MSG", msg);
        bundle.putLong("INTENT_KEY_CALLBACK_KEY", callbackKey);

        Intent intent = new Intent(activity, CpConsumeActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 消费信息实体
     */
    public CPConsumeMsg msg;

    /**
     * 业务代理对象
     */
    public ConsumePayment presenter;

    /**
     * 刷卡回调监听
     */
    private final ReadCardFragment.CardReadInterceptor cardListener = new ReadCardFragment.CardReadInterceptor() {
        @Override
        public boolean shouldHandleCard() {
            // Reports false while no presenter exists, for example when the activity was started
            // without extras, so no authentication prompt is requested then.
            return presenter != null && presenter.needsAuthentication(msg);
        }

        @Override
        public void handleCard(CardInfo cardInfo) {
            // Only opens the confirmation dialog; verification with the presenter starts when the
            // user taps its positive button.
            confirmAuthentication(cardInfo);

        }
    };

    private final ReadCardFragment.CardConfirmListener pinListener = new ReadCardFragment.CardConfirmListener() {

        @Override
        public void onPinConfirm(CardInfo cardInfo, PinInfo pinInfo) {
            // The card and PIN are kept on the activity because the status query runs in another
            // activity; onActivityResult later reuses these fields to continue the trade. A null
            // card sends an empty card number to the query screen.
            CpConsumeActivity.this.cardInfo = cardInfo;
            CpConsumeActivity.this.pinInfo = pinInfo;
            String cardNo = cardInfo != null ? cardInfo.cardNo : "";
            openQueryCardStatus(cardNo);
        }

        @Override
        public void onMagneticCardConfirm(CardInfo cardInfo, String pin) {
            // The loading dialog is shown before the asynchronous check, and both callbacks close
            // it again.
            showLoadingDialog();
            if (presenter != null)
                presenter.verifyCardPin(cardInfo, pin, new QueryCardStatusCallback() {
                    @Override
                    public void onQuerySuccess(BLResponse<ResQueryCardStatus> data) {
                        dismissLoading();
                        // Magnetic swipe is re-enabled only when bindFlag is "0"; any other value
                        // just closes the loading dialog.
                        if ("0".equals(data.data.bindFlag)) {
                            if (readCardFragment != null)
                                readCardFragment.enableMagneticSwipe();
                        }
                    }

                    @Override
                    public void onQueryError(String text) {
                        dismissLoading();
                        presenter.respondFail(text);
                    }

                });
        }
    };

    /**
     * Called by the confirmation dialog after it shows the loading dialog, and both callbacks
     * close it. Inside the callbacks, msg is the callback's string and hides the msg field. On
     * error the text is converted by parseErrorMessage and shown in a countdown dialog that
     * reports the failure and finishes.
     */
    private void verifyCard(CardInfo cardInfo) {
        if (presenter != null)
            presenter.startAuthentication(msg, cardInfo, new AuthCallback() {
                @Override
                public void onSuccess(String msg) {
                    dismissLoading();
                    showAuthSuccessDialog();
                }

                @Override
                public void onError(String msg) {
                    dismissLoading();
                    final String errMsg = presenter.parseErrorMessage(msg);
                    showCountDown(errMsg);
                }
            });
    }

    /**
     * Calls super.onCardAndPinRead directly, because this class's own override would loop straight
     * back here. Then three cases: finalAuth submits at once with the given signature; otherwise
     * an offline card goes to the signature screen with request code 200; an online card submits
     * with no signature. Example: a query result with finalAuth false calls this with onlineCard
     * false, which opens the signature screen.
     */
    private void handleCardResult(CardInfo cardInfo, PinInfo pinInfo, boolean onlineCard, boolean finalAuth, byte[] signature) {
        super.onCardAndPinRead(cardInfo, pinInfo, onlineCard);
        if (finalAuth) {
            showLoadingDialog();
            submitTrade(signature, true);
        } else if (!onlineCard) {
            // The state is set before the signature screen opens. onLeftButtonClick and
            // onBluetoothStateChanged both have no case for it, so they do nothing while the
            // signature is taken.
            bizState = CpBizState.CP_BIZ_SIGNATURE;
            Intent intent = new Intent(this, CpSignatureActivity.class);
            startActivityForResult(intent, 200);
        } else {
            showLoadingDialog();
            submitTrade(null, false);
        }
    }

    /**
     * Reached through handler message 200 once the signature screen returns OK; the signature is
     * submitted with finalAuth false.
     */
    private void submitSignature(byte[] signature) {
        showLoadingDialog();
        submitTrade(signature, false);
    }

    private void submitTrade(byte[] signature, boolean finalAuth) {
        // The state is set even without a presenter, and from then on onNavigateBack only logs.
        // The reader is stopped after the trade has been handed to the presenter.
        bizState = CpBizState.CP_BIZ_TRADE;
        if (presenter != null)
            presenter.startConsumeFlow(deviceInfo, cardInfo, pinInfo, signature, finalAuth, CpConsumeActivity.this);
        if (readCardFragment != null)
            readCardFragment.stopReader();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Cancel reports SDK_CLIENT_1005 as a
     * failure and finishes the activity; confirm starts verification.
     */
    private void confirmAuthentication(final CardInfo cardInfo) {
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setMessage(R.string.bill99_authentication_before_input_password_tip)
                .setPositiveButton(R.string.bill99_dialog_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoadingDialog();
                        verifyCard(cardInfo);
                    }
                })
                .setNegativeButton(R.string.bill99_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (presenter != null)
                            presenter.respondFail(
                                    ResponseJson.buildJson(ResultCode.SDK_CLIENT_1005.getCode(),
                                            ResultCode.SDK_CLIENT_1005.getMessage()));
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Used for authentication errors. Its button reports the same text it shows as the failure,
     * then finishes the activity.
     */
    private void showCountDown(final String tip) {
        new CountDownDialog.Builder(this)
                .setMessage(tip)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (presenter != null)
                            presenter.respondFail(tip);
                        finish();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Request code 36 is the value onActivityResult checks to resume the trade after the query
     * screen.
     */
    private void openQueryCardStatus(String cardNo) {
        Intent intent = new Intent(CpConsumeActivity.this, QueryCardStatusActivity.class);
        intent.putExtra("INTENT_CARD_NO", cardNo);
        startActivityForResult(intent, 36);
    }

    /**
     * Without extras, msg and presenter stay null, and the presenter calls here are guarded
     * against that. The handler is created in every case, so onActivityResult always has somewhere
     * to post. An absent callback key reads as 0.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            msg = bundle.getParcelable("INTENT_KEY_MSG");
            long callbackId = bundle.getLong("INTENT_KEY_CALLBACK_KEY");
            presenter = new ConsumePayment(CpConsumeActivity.this, msg, callbackId);
        }
        signatureHandler = new ActivityHandler(MainThreadHandler.getMainLooperFrom(this), CpConsumeActivity.this);
    }

    private void initViews() {
    }

    /**
     * The button marks the message with atpFlag "1" and cancels the current card read through the
     * read-card fragment.
     */
    private void showAuthSuccessDialog() {
        new CountDownDialog.Builder(this)
                .setMessage(R.string.bill99_auth_success_tip)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (msg != null)
                            msg.atpFlag = "1";
                        readCardFragment.cancelCardRead();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Reached through handler message 201 when the signature screen comes back cancelled. It
     * reports SDK_CLIENT_1005 in the same way the back key does outside the trade state.
     */
    private void requestCancel() {
        if (presenter != null)
            presenter.handleResultCode(ResultCode.SDK_CLIENT_1005, CpConsumeActivity.this);
    }

    @Override
    public void onCardAndPinRead(CardInfo cardInfo, PinInfo pinInfo, boolean onlineCard) {
        // A read from the reader itself is never treated as final authentication and carries no
        // signature, so only the online flag chooses between submitting and asking for a
        // signature.
        handleCardResult(cardInfo, pinInfo, onlineCard, false, null);
    }

    @Override
    public void onError(MPOSException exception) {
        super.onError(exception);
        dismissLoading();
        if (searchFragment != null)
            searchFragment.showConnectFailed();
    }

    @Override
    public void onDeviceInfo(DeviceInfoData data) {
        super.onDeviceInfo(data);

        // Reading starts only when a presenter exists. It uses the message amount, or an empty
        // string without a message, and the presenter's transaction type. The interceptor and
        // confirm listener are registered after reading has been started.
        dismissLoading();
        if (presenter != null)
            startReadCard(msg != null ? msg.amt : "", presenter.getTxnType());

        setCardReadInterceptor(cardListener);
        setCardConfirmListener(pinListener);
    }

    @Override
    public void onBill(DeviceInfo2 deviceInfo) {
        super.onBill(deviceInfo);

        // The device name is inserted into the connecting text. The state changes before
        // initWithParams, so the left button can restart the search while the connection is
        // pending.
        showLoading(String.format(this.getResources().getString(R.string.bill99_dialog_loading_connecting), deviceInfo.name));
        setBizState(CpBizState.CP_BIZ_CONNECT_DEVICE);

        if (presenter != null)
            presenter.initWithParams(deviceInfo, this);
    }

    @Override
    public void onBluetoothStateChanged(BluetoothState state) {
        // Only in CP_BIZ_NONE does the Bluetooth state itself matter: on enables the search
        // fragment and off shows a toast. In the other listed states the event only refreshes the
        // title bar and ignores state. The trade and signature states fall to default and change
        // nothing.
        switch (bizState) {
            case CP_BIZ_NONE:
                switch (state) {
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
            case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
                setTitleRes(R.string.bill99_title_connecting_device);
                break;
            case CP_BIZ_CONNECT_DEVICE:
                setTitleRes(R.string.bill99_readcard_title_tips);
                break;
            case CP_BIZ_READ_CARD:
            case CP_BIZ_SIGN_UP:
                setTitleRes(R.string.bill99_readcard_title_tips);
                setLeftButtonText(R.string.bill99_title_left_text_readcard);
                break;
            case CP_BIZ_INPUT_PIN:
                setTitleRes(R.string.bill99_readcard_commit);
                setLeftButtonVisible(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceError(MPOSException exception) {
        super.onDeviceError(exception);
        // Handled the same way as onError: the loading dialog closes and the search fragment shows
        // a connection failure.
        dismissLoading();
        if (searchFragment != null)
            searchFragment.showConnectFailed();
    }

    @Override
    public void onNavigateBack() {
        super.onNavigateBack();
        // During the trade the back key is only logged. In every other state the presenter reports
        // SDK_CLIENT_1005 as a client cancel.
        if (bizState == CpBizState.CP_BIZ_TRADE) {
            Cat.t("CLIENT_BIZ").i("back key is disable");
            LogCat.t("CLIENT_BIZ").i("back key is disable");
        } else {
            if (presenter != null)
                presenter.handleResultCode(ResultCode.SDK_CLIENT_1005, CpConsumeActivity.this);
        }
    }

    @Override
    public void onLeftButtonClick() {
        // Before reading starts, the left button restarts the device search. During reading,
        // sign-up or PIN entry it stops the reader, disconnects the device, resets the state and
        // returns to the search fragment. Any other state ignores it.
        switch (bizState) {
            case CP_BIZ_NONE:
            case CP_BIZ_SEARCH_DEVICE:
            case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
            case CP_BIZ_CONNECT_DEVICE:
                if (searchFragment != null)
                    searchFragment.startSearch(false);
                break;
            case CP_BIZ_READ_CARD:
            case CP_BIZ_SIGN_UP:
            case CP_BIZ_INPUT_PIN:
                if (readCardFragment != null)
                    readCardFragment.stopReader();
                if (presenter != null)
                    presenter.disconnectDevice(null);
                // This local variable hides the inherited searchFragment field and is used only in
                // the two log lines.
                Fragment searchFragment = getSupportFragmentManager().findFragmentByTag("TAG_SEARCH_DEVICE");
                Cat.t("CLIENT_BIZ").i("onBackEvent currentFragment is:" + (searchFragment == null ? "NULL" : "NOT NULL"));
                LogCat.t("CLIENT_BIZ").i("onBackEvent currentFragment is:" + (searchFragment != null ? "NOT NULL" : "NULL"));
                // Going back to CP_BIZ_NONE makes later Bluetooth events use the first branch of
                // onBluetoothStateChanged again.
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
        // Notifications and subtitles both go through showMessageOnView, while titles go through
        // showAlertOnView.
        if (presenter != null)
            presenter.showMessageOnView(msg, CpConsumeActivity.this);
    }

    @Override
    public void onTitle(String text) {
        if (presenter != null)
            presenter.showAlertOnView(text, CpConsumeActivity.this);
    }

    @Override
    public void onSubtitle(String text) {
        if (presenter != null)
            presenter.showMessageOnView(text, CpConsumeActivity.this);
    }

    @Override
    public void onDone() {
        super.onDone();
    }

    /**
     * Static, and holds the activity only through a SoftReference; a message that arrives after
     * the activity is gone is dropped. Code 200 casts obj to the signature bytes for
     * submitSignature, code 201 calls requestCancel, and other codes are ignored.
     */
    public static class ActivityHandler extends Handler {
        private final SoftReference<CpConsumeActivity> activityRef;

        public ActivityHandler(Looper mainLooper, CpConsumeActivity activity) {
            super(mainLooper);
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CpConsumeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            obtainMessage();
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    activity.submitSignature((byte[]) msg.obj);
                    break;
                case 201:
                    activity.requestCancel();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created in initData and used by onActivityResult to move signature results onto the main
     * looper.
     */
    private CpConsumeActivity.ActivityHandler signatureHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The signature result is not acted on here. It is posted to signatureHandler, which runs on
        // the main looper after this method returns. Result codes other than OK and CANCELED are
        // ignored.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                Message msg = new Message();
                msg.what = 200;
                // The signature bytes travel as the message object, and the handler casts them
                // back to byte[].
                msg.obj = data.getByteArrayExtra("INTENT_SIGNATURE_BITMAP");
                signatureHandler.sendMessage(msg);
            } else if (resultCode == RESULT_CANCELED) {
                Message msg = new Message();
                msg.what = 201;
                signatureHandler.sendMessage(msg);
            }
        }

        // Only a successful card-status query tagged REQUEST_CODE_SUBMIT fills in the identity
        // details and marks the message as needing authentication. The card is then always treated
        // as offline, so the flow either submits directly or goes through the signature screen. The
        // card and PIN come from the fields saved in onPinConfirm.
        if (requestCode == 36 && resultCode == RESULT_OK && data.getIntExtra("RESULT_TAG", -1) == QueryCardStatusActivity.REQUEST_CODE_SUBMIT) {
            if (msg != null) {
                msg.authMsg.name = data.getStringExtra("INTENT_AUTH_NAME");
                msg.authMsg.idCardNo = data.getStringExtra("INTENT_AUTH_IDCARD_NO");
                msg.authMsg.phoneNo = data.getStringExtra("INTENT_AUTH_PHONE_NO");
                msg.isNeedAuthentication = "1";
                boolean finalAuth = data.getBooleanExtra("INTENT_FINAL_AUTH", false);
                byte[] signature = data.getByteArrayExtra("INTENT_SIGNATURE_BITMAP");
                handleCardResult(cardInfo, pinInfo, false, finalAuth, signature);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData runs after super.onCreate, so the presenter and the handler exist before any
        // reader callback or activity result can arrive.
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }
}
