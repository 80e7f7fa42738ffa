/*
 * Runs a card-present sale that can first sign the card up: it connects a card reader, opens a
 * session, reads card and PIN, may check card status and gather identity details, captures a
 * signature and submits the trade. The SessionTransaction made in onCreate handles the device and
 * session steps. startConsume creates the SwipeCardPurchaseTransaction used for reading and
 * authentication, and setConsumeMsg creates the PurchaseTransaction that executes the payment.
 * Results from the card status screen (request 36) and the signature screen (request 200) return
 * through onActivityResult. The bizState field decides how back, left-button and Bluetooth events
 * act.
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
import com.dalvonor.smartpos.sdk.core.payment.cp.querycardstatus.QueryCardStatusCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.release.ReleaseCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.signup.SignUpCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.BluetoothState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.CpBizState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResQueryCardStatus;
import com.dalvonor.smartpos.sdk.core.payment.cp.pay.PurchaseTransaction;
import com.dalvonor.smartpos.sdk.core.payment.cp.pay.SessionTransaction;
import com.dalvonor.smartpos.sdk.core.payment.cp.pay.SwipeCardPurchaseTransaction;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpTextCallback;

import java.lang.ref.SoftReference;

/**
 * startConsume registers this activity as the read fragment's card interceptor, confirm listener
 * and signup-read listener.
 */
public class CpSignUpToTradeActivity extends ReadCardActivity implements SignUpCallback, CpTextCallback,
        ReadCardFragment.CardReadInterceptor, ReadCardFragment.CardConfirmListener, ReadCardFragment.SignupReadCardListener {
    private final String tradeFlag = "1";

    /**
     * Session-level transaction built in initData from the callback key. It stays null when the
     * launching intent had no extras, so each use checks it first.
     */
    private SessionTransaction tradePresenter;

    /**
     * Created by startConsume and used for card reading, authentication and card status checks. It
     * is null before that.
     */
    private SwipeCardPurchaseTransaction cardBiz;
    /**
     * Created by setConsumeMsg. It executes the payment in startTrade and receives back-key and
     * device-message events once it exists.
     */
    private PurchaseTransaction pinBiz;

    /**
     * Order data for the sale. setConsumeMsg replaces it. The auth-success dialog later writes
     * atpFlag, and the card status result writes authMsg and isNeedAuthentication.
     */
    private CPConsumeMsg consumeMsg;

    /**
     * Receives the signature outcome from onActivityResult, so it is processed as a message on the
     * main looper.
     */
    private SignUpHandler signUpHandler;

    /**
     * Static accessors like this one give the anonymous dialog and callback classes a way into
     * private members.
     */
    public static SwipeCardPurchaseTransaction getCardBiz(CpSignUpToTradeActivity activity) {
        return activity.cardBiz;
    }

    /**
     * The state is set to CP_BIZ_TRADE first, so from here on the back key only logs. signature is
     * null when onCardAndPinRead was told to skip it. The reader is stopped after the request is
     * handed to pinBiz.
     */
    private void startTrade(byte[] signature) {
        bizState = CpBizState.CP_BIZ_TRADE;
        if(pinBiz != null) {
            pinBiz.execute(deviceInfo, cardInfo, pinInfo, signature, this);
        }

        if(this.readCardFragment != null) {
            this.readCardFragment.stopReader();
        }

    }

    public static void finishFromHandler(CpSignUpToTradeActivity activity) {
        activity.closeAndFinish();
    }

    /**
     * The callback key stored here is read back in initData to build the SessionTransaction.
     */
    public static void start(Activity activity, long callbackKey) {
        Bundle bundle = new Bundle();
        bundle.putLong("INTENT_KEY_CALLBACK_KEY", callbackKey);
        Intent intent = new Intent(activity, CpSignUpToTradeActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void verifyCardCallback(CpSignUpToTradeActivity activity, CardInfo cardInfo) {
        activity.verifyCard(cardInfo);
    }

    public static void showMessage(CpSignUpToTradeActivity activity, String message) {
        activity.showCountDownMessage(message);
    }

    public static void handleSignature(CpSignUpToTradeActivity activity, byte[] signature) {
        activity.submitSignature(signature);
    }

    private void submitSignature(byte[] signature) {
        showLoadingDialog();
        startTrade(signature);
    }

    /**
     * Asks the cardholder to confirm before PIN entry. Confirm shows loading and starts
     * authentication via verifyCard. Cancel reports SDK_CLIENT_1005 through cardBiz when present
     * and finishes the activity. The dialog can't be dismissed without choosing.
     */
    private void confirmPinPrompt(final CardInfo cardInfo) {
        (new CustomDialog.Builder(this)).setMessage(R.string.bill99_authentication_before_input_password_tip).setPositiveButton(R.string.bill99_dialog_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoadingDialog();
                verifyCardCallback(CpSignUpToTradeActivity.this, cardInfo);
            }
        }).setNegativeButton(R.string.bill99_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(CpSignUpToTradeActivity.getCardBiz(CpSignUpToTradeActivity.this) != null) {
                    SwipeCardPurchaseTransaction biz = CpSignUpToTradeActivity.getCardBiz(CpSignUpToTradeActivity.this);
                    ResultCode sdkClient1005 = ResultCode.SDK_CLIENT_1005;
                    biz.respondFail(ResponseJson.buildJson(sdkClient1005.getCode(), sdkClient1005.getMessage()));
                }
                finishFromHandler(CpSignUpToTradeActivity.this);
            }
        }).setCancelable(false).create().show();
    }

    public static void onAuthSuccess(CpSignUpToTradeActivity activity) {
        activity.showAuthSuccessDialog();
    }

    public static CPConsumeMsg getConsumeMsg(CpSignUpToTradeActivity activity) {
        return activity.consumeMsg;
    }

    /**
     * Sends the order and card to cardBiz.authenticate. Success shows the auth-success dialog. An
     * error is turned into a readable message by cardBiz and shown in a countdown dialog that ends
     * the flow.
     */
    private void verifyCard(CardInfo cardInfo) {
        if(this.cardBiz == null) {
            return;
        }
        this.cardBiz.authenticate(consumeMsg, cardInfo, new AuthCallback() {
            @Override
            public void onSuccess(String result) {
                dismissLoading();
                onAuthSuccess(CpSignUpToTradeActivity.this);
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                String message = CpSignUpToTradeActivity.getCardBiz(CpSignUpToTradeActivity.this).parseErrorMessage(error);
                showMessage(CpSignUpToTradeActivity.this, message);
            }
        });
    }

    public static void cancelFromHandler(CpSignUpToTradeActivity activity) {
        activity.cancelTransaction();
    }

    /**
     * Confirming reports the shown message as the failure through cardBiz, if it exists, and then
     * finishes the activity.
     */
    private void showCountDownMessage(final String message) {
        (new CountDownDialog.Builder(this)).setMessage(message).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(getCardBiz(CpSignUpToTradeActivity.this) != null) {
                    getCardBiz(CpSignUpToTradeActivity.this).respondFail(message);
                }

                finishFromHandler(CpSignUpToTradeActivity.this);
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Request code 36 is matched in onActivityResult, which reads the identity details on an OK
     * result.
     */
    private void queryCardStatus(String cardNo) {
        Intent intent = new Intent(this, QueryCardStatusActivity.class);
        intent.putExtra("INTENT_CARD_NO", cardNo);
        this.startActivityForResult(intent, 36);
    }

    /**
     * A missing extras bundle leaves tradePresenter null, and the device and session steps then do
     * nothing.
     */
    private void initData() {
        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            long callbackKey = extras.getLong("INTENT_KEY_CALLBACK_KEY");
            this.tradePresenter = new SessionTransaction(this, callbackKey);
        }

        this.signUpHandler = new SignUpHandler(MainThreadHandler.getMainLooperFrom(this), this);
    }

    /**
     * On confirm, marks the order with atpFlag "1" and cancels the read fragment's current card
     * read.
     */
    private void showAuthSuccessDialog() {
        (new CountDownDialog.Builder(this)).setMessage(R.string.bill99_auth_success_tip).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CPConsumeMsg consumeMsg = CpSignUpToTradeActivity.getConsumeMsg(CpSignUpToTradeActivity.this);
                consumeMsg.atpFlag = "1";
                if(CpSignUpToTradeActivity.this.readCardFragment != null) {
                    CpSignUpToTradeActivity.this.readCardFragment.cancelCardRead();
                }
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Disconnects the device through the session transaction, with no release callback. Called
     * before aborting from a reading state, going back, or showing a device message.
     */
    private void clearCallback() {
        if(this.tradePresenter != null) {
            this.tradePresenter.disconnectDevice((ReleaseCallback)null);
        }

    }

    /**
     * Clears the session store, where onSuccess and onSignupCardRead register this activity, and
     * then finishes.
     */
    private void closeAndFinish() {
        SessionStore.clearSession();
        this.finish();
    }

    /**
     * Reached when the signature screen is canceled; reports SDK_CLIENT_1005 through the session
     * transaction.
     */
    private void cancelTransaction() {
        if(this.tradePresenter != null) {
            this.tradePresenter.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
        }

    }

    @Override
    public void handleCard(final CardInfo cardInfo) {
        confirmPinPrompt(cardInfo);
    }

    @Override
    public void onPinConfirm(CardInfo cardInfo, PinInfo pinInfo) {
        this.cardInfo = cardInfo;
        this.pinInfo = pinInfo;
        queryCardStatus(cardInfo != null ? this.cardInfo.cardNo : "");
    }

    @Override
    public void onCardAndPinRead(CardInfo cardInfo, PinInfo pinInfo, boolean skipSignature) {
        super.onCardAndPinRead(cardInfo, pinInfo, skipSignature);
        if(!skipSignature) {
            bizState = CpBizState.CP_BIZ_SIGNATURE;
            Intent intent = new Intent(this, CpSignatureActivity.class);
            this.startActivityForResult(intent, 200);
        } else {
            this.showLoadingDialog();
            this.startTrade(null);
        }

    }

    @Override
    public void onMagneticCardConfirm(CardInfo cardInfo, String cardNo) {
        if(cardBiz == null) {
            return;
        }
        cardBiz.startCardVerification(cardInfo, cardNo, new QueryCardStatusCallback() {
            @Override
            public void onQuerySuccess(BLResponse<ResQueryCardStatus> response) {
                dismissLoading();
                if("0".equals(response.data.bindFlag) && readCardFragment != null) {
                    readCardFragment.enableMagneticSwipe();
                }

            }

            @Override
            public void onQueryError(String error) {
                dismissLoading();
                if(getCardBiz(CpSignUpToTradeActivity.this) != null) {
                    getCardBiz(CpSignUpToTradeActivity.this).respondFail(error);
                }

            }
        });
    }

    @Override
    public void onError(MPOSException exception) {
        super.onError(exception);
        this.dismissLoading();
        if(this.searchFragment != null) {
            this.searchFragment.showConnectFailed();
        }

    }

    @Override
    public void onDeviceInfo(DeviceInfoData data) {
        super.onDeviceInfo(data);
        this.dismissLoading();
        if(this.tradePresenter != null && this.deviceInfo != null) {
            this.tradePresenter.startSession(this, this, this.deviceInfo.deviceSN);
        }

    }

    @Override
    public void onBill(DeviceInfo2 device) {
        super.onBill(device);
        this.showLoading(String.format(this.getResources().getString(R.string.bill99_dialog_loading_connecting), new Object[]{device.name}));
        this.setBizState(CpBizState.CP_BIZ_CONNECT_DEVICE);
        if(this.tradePresenter != null) {
            this.tradePresenter.initWithParams(device, this);
        }

    }

    @Override
    public void onBluetoothStateChanged(BluetoothState state) {
        switch(bizState) {
            case CP_BIZ_NONE:
                switch(state) {
                    case BLUETOOTH_STATE_OFF:
                        this.showToast(R.string.bill99_open_bluetooth_fail_tip);
                        break;
                    case BLUETOOTH_STATE_ON:
                        this.enableSearchFragment();
                }
                break;
            case CP_BIZ_READ_CARD:
                this.setTitleText(R.string.bill99_readcard_title_tips);
                this.setLeftButtonText(R.string.bill99_title_left_text_readcard);
                break;
            case CP_BIZ_SEARCH_DEVICE:
                this.setTitleText(R.string.bill99_title_connecting_device);
                break;
            case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
                this.setTitleText(R.string.bill99_title_connecting_device);
                break;
            case CP_BIZ_CONNECT_DEVICE:
                this.setTitleText(R.string.bill99_readcard_title_tips);
                break;
            case CP_BIZ_INPUT_PIN:
                this.setTitleText(R.string.bill99_readcard_commit);
                this.setLeftButtonVisible(false);
                break;
            case CP_BIZ_SIGN_UP:
                this.setTitleText(R.string.bill99_readcard_title_tips);
                this.setLeftButtonText(R.string.bill99_title_left_text_readcard);
                break;
            default:
                return;
        }

    }

    /**
     * Stores the order and builds cardBiz with the callback key. It then starts card reading for
     * signup with the amount and transaction type, and registers this activity as the fragment's
     * listeners.
     */
    public void startConsume(CPConsumeMsg msg, long callbackKey) {
        consumeMsg = msg;
        cardBiz = new SwipeCardPurchaseTransaction(this, msg, callbackKey);
        startReadCardWithSignup(msg.amt, cardBiz.getTxnType(), true);
        setCardReadInterceptor(CpSignUpToTradeActivity.this);
        setCardConfirmListener(CpSignUpToTradeActivity.this);
        setSignupReadCardListener(CpSignUpToTradeActivity.this);
    }

    @Override
    public void showToast(String message) {
        if(this.tradePresenter != null) {
            this.tradePresenter.handleError(message);
        }

        this.closeAndFinish();
        this.dismissLoading();
    }

    @Override
    public void onSignupCardRead(CardInfo cardInfo) {
        SessionStore.putActivity("key_activity_cpsignup", this);
        if(cardBiz != null) {
            cardBiz.sendCardInfo(cardInfo);
        }

    }

    @Override
    public void onDeviceError(MPOSException exception) {
        super.onDeviceError(exception);
        this.dismissLoading();
        if(this.searchFragment != null) {
            this.searchFragment.showConnectFailed();
        }

    }

    /**
     * Must follow startConsume, because the new message takes its amount from the current
     * consumeMsg, which must already be set. It then builds pinBiz for the payment and calls
     * readCard(true) on the fragment.
     */
    public void setConsumeMsg(CPConsumeMsg msg, long callbackKey) {
        msg.amt = consumeMsg.amt;
        consumeMsg = msg;
        pinBiz = new PurchaseTransaction(this, consumeMsg, callbackKey);
        if(this.readCardFragment != null) {
            this.readCardFragment.readCard(true);
        }

    }

    @Override
    public void onSuccess() {
        SessionStore.putActivity("key_activity_cpsignup", this);
        if(tradePresenter != null) {
            tradePresenter.requestSession();
        }
        dismissLoading();
    }

    @Override
    public boolean shouldHandleCard() {
        return cardBiz.needsAuthentication(consumeMsg);
    }

    @Override
    public void onNavigateBack() {
        super.onNavigateBack();
        if(bizState == CpBizState.CP_BIZ_TRADE) {
            Cat.t("CLIENT_BIZ").i("back key is disable");
            LogCat.t("CLIENT_BIZ").i("back key is disable");
        } else {
            switch(this.bizState) {
                case CP_BIZ_NONE:
                case CP_BIZ_SEARCH_DEVICE:
                case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
                case CP_BIZ_CONNECT_DEVICE:
                case CP_BIZ_SIGN_UP:
                    if(this.tradePresenter != null) {
                        this.tradePresenter.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
                    }
                    break;
                default:
                    break;
                // Back while reading before startConsume has run reports through tradePresenter,
                // because cardBiz is still null.
                case CP_BIZ_READ_CARD:
                    this.clearCallback();
                    if(cardBiz == null) {
                        if(this.tradePresenter != null) {
                            this.tradePresenter.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
                        }
                    }
                    if(cardBiz != null) {
                        cardBiz.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
                    }
                    break;
                // If setConsumeMsg has not yet created pinBiz, the result goes through cardBiz
                // instead.
                case CP_BIZ_INPUT_PIN:
                    this.clearCallback();
                    if(this.pinBiz == null) {
                        if(cardBiz != null) {
                            cardBiz.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
                        }
                    }

                    if(this.pinBiz != null) {
                        this.pinBiz.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
                    }
            }
        }

    }

    @Override
    public void onLeftButtonClick() {
        switch(bizState) {
            case CP_BIZ_NONE:
            case CP_BIZ_SEARCH_DEVICE:
            case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
            case CP_BIZ_CONNECT_DEVICE:
                if(this.searchFragment != null) {
                    this.searchFragment.startSearch(false);
                }
                break;
            case CP_BIZ_READ_CARD:
            case CP_BIZ_SIGN_UP:
            case CP_BIZ_INPUT_PIN:
                if(this.readCardFragment != null) {
                    this.readCardFragment.stopReader();
                }

                this.clearCallback();
                Fragment currentFragment = this.getSupportFragmentManager().findFragmentByTag("TAG_SEARCH_DEVICE");
                Cat.t("CLIENT_BIZ").i("onBackEvent currentFragment is:" + (currentFragment == null ? "NULL" : "NOT NULL"));
                LogCat.t("CLIENT_BIZ").i("onBackEvent currentFragment is:" + (currentFragment != null ? "NOT NULL" : "NULL"));
                bizState = CpBizState.CP_BIZ_NONE;
                this.showSearchFragment(false);
        }

    }

    @Override
    public void onNotify(String message) {
        super.onNotify(message);
        this.clearCallback();
        if(this.pinBiz != null) {
            this.pinBiz.showMessageOnView(message, this);
        }

    }

    @Override
    public void onTitle(String message) {
        super.onTitle(message);
        this.clearCallback();
        if(this.pinBiz != null) {
            this.pinBiz.showAlertOnView(message, this);
        }

    }

    @Override
    public void onSubtitle(String message) {
        super.onSubtitle(message);
        this.clearCallback();
        if(this.pinBiz != null) {
            this.pinBiz.showMessageOnView(message, this);
        }

    }

    @Override
    public void onSignupCardError(String message) {
        this.clearCallback();
        if(cardBiz != null) {
            cardBiz.showMessageOnView(message, this);
        }

    }

    @Override
    public void onDone() {
        super.onDone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 200) {
            byte[] signature;
            if(resultCode == -1) {
                Message signedMessage = new Message();
                signedMessage.what = 200;
                signature = data.getByteArrayExtra("INTENT_SIGNATURE_BITMAP");
                signedMessage.obj = signature;
                signUpHandler.sendMessage(signedMessage);
            } else if(resultCode == 0) {
                Message canceledMessage = new Message();
                canceledMessage.what = 201;
                signUpHandler.sendMessage(canceledMessage);
            }
        }

        // Only an OK result from the card status screen with the expected tag goes on. It copies
        // the name, ID card number and phone number into the order's authMsg and flags the order
        // for authentication. It then moves to the signature step via onCardAndPinRead with
        // skipSignature false.
        if(requestCode == 36) {
            if(resultCode == -1) {
                int resultTag = data.getIntExtra("RESULT_TAG", -1);
                if(resultTag == '\u1001') {
                    String name = data.getStringExtra("INTENT_AUTH_NAME");
                    String idCardNo = data.getStringExtra("INTENT_AUTH_IDCARD_NO");
                    String phoneNo = data.getStringExtra("INTENT_AUTH_PHONE_NO");
                    consumeMsg.authMsg.name = name;
                    consumeMsg.authMsg.idCardNo = idCardNo;
                    consumeMsg.authMsg.phoneNo = phoneNo;
                    consumeMsg.isNeedAuthentication = "1";
                    this.onCardAndPinRead(cardInfo, pinInfo, false);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initData();
    }

    // 200: signature captured, 201: signature canceled
    public static class SignUpHandler extends Handler {
        /**
         * Holds the activity softly. Once the reference is cleared, handleMessage returns without
         * acting, and other what values are ignored.
         */
        private final SoftReference<CpSignUpToTradeActivity> activityRef;

        public SignUpHandler(Looper looper, CpSignUpToTradeActivity activity) {
            super(looper);
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            CpSignUpToTradeActivity activity = this.activityRef.get();
            if(activity == null) {
                return;
            }
            obtainMessage();
            super.handleMessage(message);
            switch(message.what) {
                case 200:
                    handleSignature(activity, (byte[]) message.obj);
                    break;
                case 201:
                    cancelFromHandler(activity);
            }

        }
    }
}
