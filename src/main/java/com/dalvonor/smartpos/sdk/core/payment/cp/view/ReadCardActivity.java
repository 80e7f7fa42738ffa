/*
 * Hosts the card-reading step of a payment. startReadCardWithSignup builds a ReadCardFragment,
 * passes it the amount, device and trade type as arguments, and adds it to the container. The
 * activity registers itself as that fragment's CpPinCallback. Fragment status changes arrive in
 * onTradeResult and are turned into a biz state, and the confirmed card and PIN arrive in
 * onCardAndPinRead. The listener setters and the back and left-button handlers all act on the
 * current fragment.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view;

import android.os.Bundle;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.basic.util.CardNumberUtils;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.CpBizState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.ReadCardStatus;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpPinCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpTextCallback;

import androidx.fragment.app.FragmentTransaction;

/**
 * 受理扫描卡片的界面
 *
 */
public class ReadCardActivity extends PaymentActivity implements CpPinCallback, CpTextCallback {
    
    public static final int REQUEST_CODE_READ_CARD = 200;
    
    public static final int REQUEST_CODE_INPUT_PIN = 201;
    
    /**
     * Set by startReadCardWithSignup. The setters below do nothing while it is null, so call them
     * after starting a read. Each new start replaces the fragment, and listeners set on the
     * previous one are not carried over.
     */
    public ReadCardFragment readCardFragment;

    /**
     * Holds the last card and PIN delivered by onCardAndPinRead, and is null until then.
     */
    public CardInfo cardInfo;
    public PinInfo pinInfo;

    private void initData() {
    }
    
    private void initViews() {
    }

    @Override
    public void onCardAndPinRead(CardInfo cardInfo, PinInfo pinInfo, boolean b) {
        this.cardInfo = cardInfo;
        this.pinInfo = pinInfo;
        Cat.t("CLIENT_BIZ").d(" onReadCardPaymentInfoViewSuccess");
        LogCat.t("CLIENT_BIZ").d(" onReadCardPaymentInfoViewSuccess");
    }

    @Override
    public void onTradeResult(ReadCardStatus status) {
        CpBizState result = null;
        switch (status) {
            case READ_CARD_STATUS_NONE:
            case READ_CARD_STATUS_READING:
            case READ_CARD_STATUS_READ_SUCCESS:
            case READ_CARD_STATUS_READ_FAIL:
                result = CpBizState.CP_BIZ_READ_CARD;
                break;
            case READ_CARD_STATUS_INPUTTING_PIN:
            case READ_CARD_STATUS_INPUT_PIN_SUCCESS:
            case READ_CARD_STATUS_INPUT_PIN_FAIL:
                result = CpBizState.CP_BIZ_INPUT_PIN;
                break;
        }
        if (result != null) {
            setBizState(result);
        }
    }
    public void setCardReadInterceptor(ReadCardFragment.CardReadInterceptor readCardInterceptor) {
        if (readCardFragment != null) {
            readCardFragment.setCardReadInterceptor(readCardInterceptor);
        }
    }

    public void setCardConfirmListener(ReadCardFragment.CardConfirmListener confirmListener) {
        if (readCardFragment != null) {
            readCardFragment.setCardConfirmListener(confirmListener);
        }
    }
    public void setSignupReadCardListener(ReadCardFragment.SignupReadCardListener listener) {
        if (readCardFragment != null) {
            readCardFragment.setSignupListener(listener);
        }
    }
    /**
     * 开始刷卡
     */
    public void startReadCard(String amount,TradeType tradeType) {
        startReadCardWithSignup(amount,tradeType,false);
    }
    public void startReadCardWithSignup(String amount, TradeType tradeType, boolean fromSignup) {
        // An empty amount aborts without any feedback. The amount must be a whole-number string:
        // "1250" becomes 1250L, and a non-numeric string makes Long.parseLong throw
        // NumberFormatException.
        if (CardNumberUtils.isEmpty(amount)) {
            return;
        }
        searchFragment.clearDeviceList();
        readCardFragment = ReadCardFragment.newInstance();
        // With this activity set as the payment view, the fragment reports status changes straight
        // to onTradeResult instead of through its handler.
        readCardFragment.setPaymentView(this);
        // These keys must match the ones read back in ReadCardFragment.onCreate. deviceName,
        // deviceInfo and the container id come from the superclass.
        Bundle data = new Bundle();
        data.putLong("INTENT_AMOUNT",Long.parseLong(amount));
        data.putString("INTENT_BLUETOOTH_NAME",deviceName);
        data.putParcelable("INTENT_DEVICE_INFO",deviceInfo);
        data.putSerializable("INTENT_EXT_TXN_TYPE",tradeType);
        data.putBoolean("INTENT_IS_FROM_SIGNUP",fromSignup);
        readCardFragment.setArguments(data);
        //添加刷卡页面
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //实际就是向容器添加Fragment
        transaction.add(getContainerId(), readCardFragment, "TAG_READ_CARD");
        // The back-stack entry lets the back key pop the read-card page.
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Override
    public void onNavigateBack() {
        // Shows a loading dialog before releasing the reader through the fragment;
        // onLeftButtonClick releases it without the dialog.
        showLoadingDialog();
        if (readCardFragment != null) {
            //将刷卡动作停止
            readCardFragment.stopReader();
        }
    }

    @Override
    public void onLeftButtonClick() {
        if (readCardFragment != null) {
            //将刷卡动作停止
            readCardFragment.stopReader();
        }
    }

    /*刷卡过程回调*/
    @Override
    public void onNotify(String s) {
        // This callback and the two title callbacks below only write fixed log lines and ignore
        // the text passed in.
        Cat.t("CLIENT_BIZ").d(" onReadCardPaymentInfoViewFail");
        LogCat.t("CLIENT_BIZ").d(" onReadCardPaymentInfoViewFail");
    }

    @Override
    public void onTitle(String s) {
        Cat.t("CLIENT_BIZ").d(" onTradeViewSuccess");
        LogCat.t("CLIENT_BIZ").d(" onTradeViewSuccess");
    }

    @Override
    public void onSubtitle(String s) {
        Cat.t("CLIENT_BIZ").d(" onTradeViewFail");
        LogCat.t("CLIENT_BIZ").d(" onTradeViewFail");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();

    }

}
