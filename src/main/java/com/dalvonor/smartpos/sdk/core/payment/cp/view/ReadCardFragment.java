/*
 * Runs one card-reading screen for a payment. onCreate loads the amount, device, trade type and
 * signup flag from the arguments, and initReadCardView either opens a reader session or, in signup
 * mode, starts a query at once. A lazily built PaymentProgressRelay, given this fragment as its
 * callback, reports back through onCardRead, onPinInput, onError, onCardError, onPrompt and
 * onCancel. Each of these moves the shared static status through setCardReadStatus, which notifies
 * the payment view (or posts to a main-thread handler) and redraws the layouts. The isRequesting
 * and isCallbackReturn flags gate the refresh and confirm buttons while an operation is
 * outstanding.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.util.AmountUtils;
import com.dalvonor.smartpos.sdk.basic.util.MainThreadHandler;
import com.dalvonor.smartpos.sdk.basic.widget.CustomDialog;
import com.dalvonor.smartpos.sdk.core.base.ui.LoadingFragment;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.PayUtils;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.ReadCardStatus;
import com.dalvonor.smartpos.sdk.core.payment.cp.pay.PaymentProgressRelay;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpCardReadCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpPinCallback;

import java.lang.ref.SoftReference;

/**
 * 读卡的视图
 *
 */
public class ReadCardFragment extends LoadingFragment implements View.OnClickListener, CpCardReadCallback {
    private static final String LOG_TAG = "ReadCardFragment-------";
    /**
     * The message code posted when no payment view is set; ReadCardHandler relays it to the host
     * activity.
     */
    private static final int MSG_CARD_READ = 804;

    /**
     * Static, so one status is shared by every instance and outlives a single fragment, and
     * getCardReadStatus can read it without an instance. A new fragment begins from whatever
     * status the last one left.
     */
    private static ReadCardStatus cardReadStatus;
    /**
     * Created on first use by getCardReaderManager; go through that method rather than reading
     * this field.
     */
    private PaymentProgressRelay cardReaderManager;
    private ReadCardHandler handler;

    private LinearLayout deviceInfoLayout;
    private LinearLayout cardInfoLayout;
    private LinearLayout connectedLayout;
    private LinearLayout failLayout;
    private LinearLayout successLayout;
    private LinearLayout magneticSuccessLayout;
    private Button confirmButton, confirmButtonX;
    private Button refreshButton, refreshButtonX;
    private TextView deviceInfoText, cardInfoText, payMoneyText, connectedDeviceText;
    private DeviceInfoData deviceInfo;
    private String bluetoothName;
    private long amount;
    private TradeType txnType;
    /**
     * Computed once in initReadCardView from the trade type and amount. It selects the hint text
     * and is passed to onCardAndPinRead on confirm.
     */
    private boolean freeSignature;
    /** 用于避免重复弹出POPUP */
    private boolean isSwipeFailPopup;
    /** 页面返回的监听 */
    private CpPinCallback paymentView;
    /** 刷卡是否完成请求 */
    private boolean isRequesting, isCallbackReturn;
    /**
     * When set and shouldHandleCard returns true, this receives the read card and no transaction
     * is started.
     */
    private CardReadInterceptor readCardInterceptor;
    private CardConfirmListener confirmListener;
    private boolean fromSignup;
    private SignupReadCardListener signupListener;
    private CardInfo cardInfo;
    private PinInfo pinInfo;
    /**
     * Set only by enableMagneticSwipe. It turns on the btn_confirm_x path and the magnetic success
     * layout in showCardPrompt.
     */
    private boolean isMagneticSwipe;
    private TextView freePwdSignHint;

    /**
     * Must run before initReadCardView, which writes to these views. An id missing from the layout
     * leaves its field null, and updateViewVisibility null-checks most of them.
     */
    private void bindViews(View view) {
        deviceInfoLayout = (LinearLayout) view.findViewById(R.id.ll_device_info);
        cardInfoLayout = (LinearLayout) view.findViewById(R.id.ll_card_info);
        deviceInfoText = (TextView) view.findViewById(R.id.tv_device_info);
        cardInfoText = (TextView) view.findViewById(R.id.tv_card_info);
        payMoneyText = (TextView) view.findViewById(R.id.tv_pay_money);
        connectedLayout = view.findViewById(R.id.ll_flushCard_connected);
        failLayout = view.findViewById(R.id.ll_flushCard_fail);
        successLayout = view.findViewById(R.id.ll_flushCard_success);
        refreshButton = view.findViewById(R.id.btn_refresh);
        refreshButtonX = view.findViewById(R.id.btn_refresh_x);
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButtonX = view.findViewById(R.id.btn_confirm_x);
        freePwdSignHint = view.findViewById(R.id.tv_free_pw_sign_hint);
        magneticSuccessLayout = view.findViewById(R.id.ll_flushCard_success_x);
        connectedDeviceText = view.findViewById(R.id.connected_device);
    }

    /**
     * A status equal to the current one is ignored, so repeated transitions neither notify nor
     * redraw. A change goes to the payment view if one is set, and otherwise goes through a
     * MSG_CARD_READ message on the main looper; the layouts are then updated.
     */
    private void setCardReadStatus(ReadCardStatus cardReadStatus) {
        if(cardReadStatus == ReadCardFragment.cardReadStatus) {
            return;
        }
        ReadCardFragment.cardReadStatus = cardReadStatus;
        if (paymentView != null) {
            paymentView.onTradeResult(cardReadStatus);
        } else {
            handler.sendEmptyMessage(MSG_CARD_READ);
        }
        updateViewVisibility();
    }

    public static ReadCardFragment newInstance() {
        return new ReadCardFragment();
    }

    public static ReadCardStatus getCardReadStatus() {
        return cardReadStatus;
    }

    private void initReadCardView() {
        connectedDeviceText.setText(String.format(getContext().getResources().getString(R.string.bill99_card_reader_connected),bluetoothName));
        payMoneyText.setText("\uffe5" + AmountUtils.fenToYuan(String.valueOf(amount)));
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.deviceSN)) {
            deviceInfoText.setText(bluetoothName);
        }
        // Free-signature eligibility is decided once per view creation.
        freeSignature = getCardReaderManager().isSupported(txnType,amount);
        // Resets to NONE before starting. In signup mode the query starts at once with status
        // READING; otherwise only a reader session is opened here.
        setCardReadStatus(ReadCardStatus.READ_CARD_STATUS_NONE);
        if (fromSignup) {
            startCardReading(true);
        }else {
            connectCardReader();
        }
        isSwipeFailPopup = false;
    }

    private void setClickListeners() {
        refreshButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        confirmButtonX.setOnClickListener(this);
        refreshButtonX.setOnClickListener(this);
    }

    /**
     * Synchronized lazy creation, so every caller in this fragment shares one relay, which is
     * built with this fragment as its callback target.
     */
    private synchronized PaymentProgressRelay getCardReaderManager() {
        if (cardReaderManager == null) {
            cardReaderManager = new PaymentProgressRelay(getContext(), this);
        }
        return cardReaderManager;
    }

    private void connectCardReader() {
        showLoading();
        // Without deviceInfo no session is started, but the loading indicator has already been
        // shown.
        if (this.deviceInfo != null) {
            getCardReaderManager().startSession(getContext(), deviceInfo.deviceSN);
        }
    }

    private void updateViewVisibility() {
        // Does nothing while detached. NONE, READING, INPUTTING_PIN and READ_SUCCESS show the
        // connected layout. The two failure statuses show the fail layout. INPUT_PIN_SUCCESS shows
        // the masked card number and a hint.
        if (!isAdded()) return;
        switch (cardReadStatus) {
            case READ_CARD_STATUS_NONE:
            case READ_CARD_STATUS_READING:
            case READ_CARD_STATUS_INPUTTING_PIN:
            case READ_CARD_STATUS_READ_SUCCESS:
                if (deviceInfoLayout != null) {
                    deviceInfoLayout.setVisibility(View.VISIBLE);
                }
                if (cardInfoLayout != null) {
                    cardInfoLayout.setVisibility(View.GONE);
                }
                if (connectedLayout != null) {
                    connectedLayout.setVisibility(View.VISIBLE);
                }
                if (failLayout != null) {
                    failLayout.setVisibility(View.GONE);
                }
                if (successLayout != null) {
                    successLayout.setVisibility(View.GONE);
                }
                if (freePwdSignHint != null) {
                    freePwdSignHint.setVisibility(View.GONE);
                }
                if (magneticSuccessLayout != null) {
                    magneticSuccessLayout.setVisibility(View.GONE);
                }else {
                    return;
                }

                break;
            case READ_CARD_STATUS_INPUT_PIN_FAIL:
            case READ_CARD_STATUS_READ_FAIL:
                if (deviceInfoLayout != null) {
                    deviceInfoLayout.setVisibility(View.VISIBLE);
                }
                if (cardInfoLayout != null) {
                    cardInfoLayout.setVisibility(View.GONE);
                }
                if (connectedLayout != null) {
                    connectedLayout.setVisibility(View.GONE);
                }
                if (failLayout != null) {
                    failLayout.setVisibility(View.VISIBLE);
                }
                if (successLayout != null) {
                    successLayout.setVisibility(View.GONE);
                }
                if (freePwdSignHint != null) {
                    freePwdSignHint.setVisibility(View.GONE);
                }
                if (magneticSuccessLayout != null) {
                    magneticSuccessLayout.setVisibility(View.GONE);
                }else {
                    return;
                }

                break;

            case READ_CARD_STATUS_INPUT_PIN_SUCCESS:
                // A null cardInfo masks an empty string instead.
                cardInfoText.setText(PayUtils.maskCardNo(cardInfo != null ? cardInfo.cardNo: ""));
                if (deviceInfoLayout != null) {
                    deviceInfoLayout.setVisibility(View.GONE);
                }
                if (cardInfoLayout != null) {
                    cardInfoLayout.setVisibility(View.VISIBLE);
                }
                if (connectedLayout!= null) {
                    connectedLayout.setVisibility(View.GONE);
                }
                if (failLayout != null) {
                    failLayout.setVisibility(View.GONE);
                }
                if (freePwdSignHint != null) {
                    freePwdSignHint.setVisibility(View.VISIBLE);
                }
                // Project tag "1" routes to showCardPrompt, which also weighs magnetic swipe and
                // card type; any other tag goes straight to the PIN and signature hint.
                if (!"1".equals(PaymentConfig.getProjectTag(getContext()))) {
                    showPinTips();
                }else {
                    showCardPrompt();
                }
                break;
            default:
                break;
        }

    }
    /* 项目标识为1且为消费交易时，磁条卡读卡成功则通知磁条卡成功*/
    private void notifyMagneticCard() {
        // Fires onMagneticCardConfirm only when the project tag is "1", the trade type has PUR's
        // label and the card is magnetic. Labels are compared rather than enum identity, and the
        // amount is passed through fenToYuan.
        if ("1".equals(PaymentConfig.getProjectTag(getContext())) && txnType.getLabel().equals(TradeType.PUR.getLabel())) {
            if (cardInfo.cardType == CardType.MAGNETIC_CARD) {//磁条卡的
                if(confirmListener != null){
                    confirmListener.onMagneticCardConfirm(cardInfo,AmountUtils.fenToYuan(String.valueOf(amount)));
                }
            }
        }
    }

    private void showCardPrompt() {
        // Checks run in this order. A magnetic card with magnetic swipe enabled shows the magnetic
        // success layout. Otherwise an amount at or below qpassSkipPasswordLimit on a non-IC card
        // shows tips_2 for an RF card or falls to showPinTips for any other type. Everything else,
        // such as an IC card or a larger amount, shows tips_1. With a limit of 1000, an RF card at
        // 800 gets tips_2 and at 1500 gets tips_1. cardInfo must already be set.
        if (isMagneticSwipe && cardInfo.cardType == CardType.MAGNETIC_CARD) {
            if (magneticSuccessLayout != null) {
                magneticSuccessLayout.setVisibility(View.VISIBLE);
            }
            if (successLayout != null) {
                successLayout.setVisibility(View.GONE);
            }
        }else if (amount <= PaymentConfig.qpassSkipPasswordLimit && cardInfo.cardType != CardType.IC_CARD) {
            if (cardInfo.cardType == CardType.RF_CARD) {
                freePwdSignHint.setText(getResources().getString(R.string.bill99_tips_2,getCardReaderManager().getQpassLimitYuan()));
                if (magneticSuccessLayout != null) {
                    magneticSuccessLayout.setVisibility(View.GONE);
                }
                if (successLayout != null) {
                    successLayout.setVisibility(View.VISIBLE);
                }
            }else {
                showPinTips();
            }
        }else {
            freePwdSignHint.setText(R.string.bill99_tips_1);
            if (magneticSuccessLayout != null) {
                magneticSuccessLayout.setVisibility(View.GONE);
            }
            if (successLayout != null) {
                successLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /*输入密码的提示语*/
    private void showPinTips() {
        // Shows the success layout, then picks one of four hints. No PIN with free signature gives
        // the combined free-PIN-and-signature text. No PIN alone gives the free-PIN text with the
        // qpass limit. A PIN with free signature gives the free-signature text with the signature
        // limit. A PIN without free signature hides the hint.
        if (magneticSuccessLayout != null) {
            magneticSuccessLayout.setVisibility(View.GONE);
        }
        if (successLayout != null) {
            successLayout.setVisibility(View.VISIBLE);
        }
        if (pinInfo == null && freeSignature) {
            freePwdSignHint.setText(getResources().getString(R.string.bill99_free_pwd_and_free_signature_tips,getCardReaderManager().getQpassLimitYuan()));
        }else if(pinInfo == null?true:false){
            freePwdSignHint.setText(getResources().getString(R.string.bill99_free_pwd_tips,getCardReaderManager().getQpassLimitYuan()));
        }else if(freeSignature){
            freePwdSignHint.setText(getResources().getString(R.string.bill99_free_signature_tips,getCardReaderManager().getSkipSignatureLimitYuan()));
        }else {
            if (freePwdSignHint != null) {
                freePwdSignHint.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 弹出刷卡失败提示框，确认后重新刷卡
     */
    private void showSwipeFailDialog() {

        // Skipped without a context or while a dialog is already showing. The flag is set after
        // show() and cleared by either button.
        if (getContext() == null || isSwipeFailPopup) return;

        new CustomDialog.Builder(getContext())
                .setMessage(R.string.bill99_swipe_card_fail_tip)
                .setPositiveButton(R.string.bill99_dialog_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isSwipeFailPopup = false;
                        // Retrying re-queries and sets the READING status.
                        startCardReading(true);
                    }
                })
                .setNegativeButton(R.string.bill99_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isSwipeFailPopup = false;
                        // Cancel reports SDK_CLIENT_1005 to the signup listener in signup mode,
                        // and otherwise to the payment view's onNotify.
                        if (fromSignup && signupListener != null) {
                            signupListener.onSignupCardError(ResponseJson.buildJson(ResultCode.SDK_CLIENT_1005.getCode(),ResultCode.SDK_CLIENT_1005.getMessage()));
                        }else if (paymentView != null) {
                            paymentView.onNotify(ResponseJson.buildJson(ResultCode.SDK_CLIENT_1005.getCode(),ResultCode.SDK_CLIENT_1005.getMessage()));
                        }
                    }
                })
                .setCancelable(false)
                .create().show();
        isSwipeFailPopup = true;
    }

    @Override
    public void onCardRead(CardInfo cardInfo) {
        //刷卡完成请求并回调返回
        isRequesting = false;
        isCallbackReturn = true;
        this.cardInfo = cardInfo;
        setCardReadStatus(ReadCardStatus.READ_CARD_STATUS_INPUTTING_PIN);
        if (fromSignup) {
            if (signupListener != null){
                signupListener.onSignupCardRead(cardInfo);
            }
        }else {
            if (readCardInterceptor != null && readCardInterceptor.shouldHandleCard()) {
        /* 拦截刷卡信息 */
                readCardInterceptor.handleCard(cardInfo);
            } else {
                getCardReaderManager().startTransaction(amount,this.cardInfo,txnType);
                isCallbackReturn = false;
            }
        }

    }

    @Override
    public void onError(MPOSException e) {
        hideLoading();
        isRequesting = false;
        isCallbackReturn = true;
        showToast(e.resMsg);
        setCardReadStatus(ReadCardStatus.READ_CARD_STATUS_READ_FAIL);
        showSwipeFailDialog();


    }

    @Override
    public void onPinInput(PinInfo pinInfo) {
        isCallbackReturn = true;
        this.pinInfo = pinInfo;
        hideLoading();
        // notifyMagneticCard runs before the status change, so the magnetic-card listener fires
        // before the PIN-success layout is drawn.
        notifyMagneticCard();
        setCardReadStatus(ReadCardStatus.READ_CARD_STATUS_INPUT_PIN_SUCCESS);
    }

    public void setPaymentView(CpPinCallback paymentView) {
        this.paymentView = paymentView;
    }

    public void setCardReadInterceptor(CardReadInterceptor readCardInterceptor) {
        this.readCardInterceptor = readCardInterceptor;
    }
    public void setCardConfirmListener(CardConfirmListener confirmListener){
        this.confirmListener = confirmListener;
    }
    public void setSignupListener(SignupReadCardListener signupListener){
        this.signupListener = signupListener;
    }
    /**
     * With isTradeIntercept true and an interceptor that claims the card, the stored card goes to
     * the interceptor; otherwise a transaction starts on it. cancelCardRead passes false, so it
     * always starts the transaction. Both paths use the card kept from the last onCardRead.
     */
    public void readCard(boolean isTradeIntercept) {
        if (isTradeIntercept && readCardInterceptor != null && readCardInterceptor.shouldHandleCard()) {
            readCardInterceptor.handleCard(cardInfo);
        } else {
            getCardReaderManager().startTransaction(amount,cardInfo,txnType);
            isCallbackReturn = false;
        }
    }

    /**
     * Lets the host take over a read card; shouldHandleCard is asked on each read before
     * handleCard is called.
     */
    public interface CardReadInterceptor {
        boolean shouldHandleCard();
        void handleCard(CardInfo cardInfo);
    }

    /**
     * onPinConfirm is called from btn_confirm_x in magnetic-swipe mode, and onMagneticCardConfirm
     * is called from notifyMagneticCard.
     */
    public interface CardConfirmListener {
        void onPinConfirm(CardInfo cardInfo,PinInfo pinInfo);
        void onMagneticCardConfirm(CardInfo cardInfo,String amount);
    }
    /**
     * Receives either the read card or a JSON error message when the fragment runs in signup mode.
     */
    public interface SignupReadCardListener{
        void onSignupCardRead(CardInfo cardInfo);
        void onSignupCardError(String multiLanMessage);
    }
    @Override
    public void onCardError(MPOSException e) {
        hideLoading();
        isRequesting = false;
        isCallbackReturn = true;
        setCardReadStatus(ReadCardStatus.READ_CARD_STATUS_INPUT_PIN_FAIL);
        showSwipeFailDialog();
    }
    @Override
    public void onPrompt(String s) {
        hideLoading();
        isRequesting = false;
        if (paymentView != null){
            paymentView.onNotify(s);
        }
    }

    @Override
    public void onCancel() {
        hideLoading();
        startCardReading(true);
    }

    public void enableMagneticSwipe(){
        // The flag is set even while detached, so later showCardPrompt calls honour it; the
        // layouts are switched only while attached.
        isMagneticSwipe = true;
        if (!isAdded()) return;
        if (magneticSuccessLayout != null) {
            magneticSuccessLayout.setVisibility(View.VISIBLE);
        }
        if (successLayout != null) {
            successLayout.setVisibility(View.GONE);
        }
    }

    public void cancelCardRead(){
        readCard(false);
    }

    /**
     * Releases the relay, creating one first if none exists yet.
     */
    public void stopReader() {
        getCardReaderManager().release();
    }

    @Override
    public void onClick(View v) {
        Cat.t("CLIENT_BIZ").d(LOG_TAG, "ReadCardFragment status:  isRequesting " + isRequesting + ";isCallbackReturn:" + isCallbackReturn);
        LogCat.t("CLIENT_BIZ").d(LOG_TAG, "ReadCardFragment status:  isRequesting " + isRequesting + ";isCallbackReturn:" + isCallbackReturn);
        // Refresh is refused while a request runs or before the last started operation has called
        // back. It re-queries without setting READING.
        if (v.getId() == R.id.btn_refresh || v.getId() == R.id.btn_refresh_x) {
            //请求完成并且回调结果返回
            if (isRequesting || !isCallbackReturn) {
                Toast.makeText(getContext(),getContext().getResources().getString(R.string.bill99_refuse_retry),Toast.LENGTH_SHORT).show();
                return;
            }
            startCardReading(false);
        }else if (v.getId() == R.id.btn_confirm) {
            //请求完成并且回调结果返回
            if (isRequesting){
                Toast.makeText(getContext(),getContext().getResources().getString(R.string.bill99_common_loading),Toast.LENGTH_SHORT).show();
                return;
            }
            isRequesting = true;//立即禁止请求
            if (paymentView != null) {
                paymentView.onCardAndPinRead(cardInfo,pinInfo,freeSignature);
            }
        }else if (v.getId() == R.id.btn_confirm_x && isMagneticSwipe && confirmListener != null) {
                confirmListener.onPinConfirm(cardInfo,pinInfo);
        }
    }
    private void startCardReading(boolean showLoading) {
        // Only the true case changes the status. isCallbackReturn is cleared so refresh stays
        // blocked until a callback returns.
        if (showLoading)setCardReadStatus(ReadCardStatus.READ_CARD_STATUS_READING);
        getCardReaderManager().startQuery(amount);
        isCallbackReturn = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments written by ReadCardActivity.startReadCardWithSignup. Without
        // arguments it shows a toast and returns, leaving every field at its default.
        Bundle data = getArguments();
        if (data == null) {
            showToast(R.string.bill99_data_unexception);
            return;
        }
        deviceInfo = data.getParcelable("INTENT_DEVICE_INFO");
        amount = data.getLong("INTENT_AMOUNT");
        txnType = (TradeType) data.getSerializable("INTENT_EXT_TXN_TYPE");
        bluetoothName = data.getString("INTENT_BLUETOOTH_NAME");
        fromSignup = data.getBoolean("INTENT_IS_FROM_SIGNUP",false);
        // Bound to the main looper so relayed status messages reach the activity on the UI thread.
        handler = new ReadCardHandler(MainThreadHandler.getMainLooperFrom(getContext()), this);
    }
    /**
     * Holds the fragment through a SoftReference. For MSG_CARD_READ it passes the current static
     * status to the host activity's onTradeResult, so the host must implement CpPinCallback.
     */
    public static class ReadCardHandler extends Handler {
        private final SoftReference<ReadCardFragment> fragmentRef;
        public ReadCardHandler(Looper looper, ReadCardFragment fragment) {
            super(looper);
            this.fragmentRef = new SoftReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            ReadCardFragment readCardFragment = fragmentRef.get();
            obtainMessage();
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CARD_READ:
                    ((CpPinCallback)readCardFragment.getActivity()).onTradeResult(getCardReadStatus());
                    break;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are bound before initReadCardView writes to them and starts the
        // reader, and click listeners are attached last.
        View contentView = inflater.inflate(R.layout.bill99_fragment_cp_read_card_payment_info, container, false);
        bindViews(contentView);
        initReadCardView();
        setClickListeners();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
