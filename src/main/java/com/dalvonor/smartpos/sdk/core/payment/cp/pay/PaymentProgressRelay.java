/*
 * Connects the card-reading, PIN-entry and sign-up managers to a view callback. Each start method
 * creates a new manager with this object as its listener. Each listener method puts its argument
 * into a Message and posts it to the handler, which unpacks it and calls the view on the handler's
 * looper thread. The view callback is shared state: release clears it and drops any queued
 * messages, after which events are ignored. The class also exposes the pay precheck and two
 * configured limits converted to yuan.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.basic.util.AmountUtils;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.inputpin.InputPinCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.inputpin.InputPinManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.precheck.PaymentPrecheck;
import com.dalvonor.smartpos.sdk.core.payment.cp.readcard.ReadCardCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.readcard.ReadCardManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.signup.SignUpCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.signup.SignUpManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpCardReadCallback;

public class PaymentProgressRelay implements InputPinCallback, ReadCardCallback, SignUpCallback {

    private final Context context;
    /**
     * Read when a message is handled, not when it is posted, so a message handled after release()
     * reaches no view.
     */
    private CpCardReadCallback viewCallback;

    /**
     * Message codes for the handler. Each listener method below posts exactly one of them.
     */
    private static final int MSG_CANCEL = 200;
    private static final int MSG_PROMPT = 201;
    private static final int MSG_CARD_READ = 202;
    private static final int MSG_ERROR = 203;
    private static final int MSG_PIN_INPUT = 204;
    private static final int MSG_CARD_ERROR = 205;

    // Relays reader, PIN and sign-up events to the view on the handler's looper
    public Handler handler = new Handler(Looper.myLooper()) {
        // Every case checks viewCallback for null and casts message.obj to the type its sender
        // stored. A null obj becomes an empty string for prompts and null for the other cases.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CANCEL:
                    if (viewCallback != null) {
                        viewCallback.onCancel();
                    }
                    break;
                case MSG_PROMPT:
                    if (viewCallback != null) {
                        viewCallback.onPrompt(message.obj != null ? (String) message.obj : "");
                    }
                    break;
                case MSG_CARD_READ:
                    if (viewCallback != null) {
                        viewCallback.onCardRead(message.obj != null ? (CardInfo) message.obj : null);
                    }
                    break;
                // MSG_ERROR and MSG_CARD_ERROR carry the same exception type but reach different
                // view methods: onReadError posts the first and onError posts the second.
                case MSG_ERROR:
                    if (viewCallback != null) {
                        viewCallback.onError(message.obj != null ? (MPOSException) message.obj : null);
                    }
                    break;
                case MSG_PIN_INPUT:
                    if (viewCallback != null) {
                        viewCallback.onPinInput(message.obj != null ? (PinInfo) message.obj : null);
                    }
                    break;
                case MSG_CARD_ERROR:
                    if (viewCallback != null) {
                        viewCallback.onCardError(message.obj != null ? (MPOSException) message.obj : null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each call creates a new ReadCardManager, which reports back through this object's listener
     * methods.
     */
    public void startQuery(long amount) {
        new ReadCardManager(this).readCard(amount);
    }

    /**
     * Uses the context given to the constructor, unlike startSession, which takes its own context.
     */
    public void startTransaction(long amount, CardInfo cardInfo, TradeType tradeType) {
        new InputPinManager(this).inputPin(context, amount, cardInfo, tradeType);
    }

    public void startSession(Context context, String merKey) {
        new SignUpManager(this).startSignUp(context, merKey);
    }

    @Override
    public void onCardRead(CardInfo cardInfo) {
        // obtainMessage takes a pooled Message already aimed at this handler. sendMessage only
        // queues it, so the view is called later on the looper thread, not inside this method.
        Message message = handler.obtainMessage(MSG_CARD_READ);
        message.obj = cardInfo;
        handler.sendMessage(message);
    }

    @Override
    public void onError(MPOSException exception) {
        // Posted as MSG_CARD_ERROR, so the view receives it through onCardError.
        Message message = handler.obtainMessage(MSG_CARD_ERROR);
        message.obj = exception;
        handler.sendMessage(message);
    }

    @Override
    public void onSuccess(PinInfo pinInfo) {
        Message message = handler.obtainMessage(MSG_PIN_INPUT);
        message.obj = pinInfo;
        handler.sendMessage(message);
    }

    @Override
    public void showToast(String msg) {
        Message message = handler.obtainMessage(MSG_PROMPT);
        message.obj = msg;
        handler.sendMessage(message);
    }

    public boolean isSupported(TradeType tradeType, long amount) {
        // The amount is passed to the precheck as a decimal string.
        return PaymentPrecheck.canPay(tradeType, String.valueOf(amount));

    }

    /**
     * The configured qpassSkipPasswordLimit is treated as fen and converted by
     * AmountUtils.fenToYuan, so 10000 fen would be shown as 100 yuan.
     */
    public String getQpassLimitYuan() {
        return AmountUtils.fenToYuan(String.valueOf(PaymentConfig.qpassSkipPasswordLimit));
    }

    @Override
    public void onReadError(MPOSException cpTransactionException) {
        Message message = handler.obtainMessage(MSG_ERROR);
        message.obj = cpTransactionException;
        handler.sendMessage(message);
    }

    @Override
    public void onSuccess() {
        Message message = handler.obtainMessage(MSG_CANCEL);
        handler.sendMessage(message);
    }

    /**
     * Same fen-to-yuan conversion, applied to skipSignatureLimit.
     */
    public String getSkipSignatureLimitYuan() {
        return AmountUtils.fenToYuan(String.valueOf(PaymentConfig.skipSignatureLimit));
    }

    /**
     * The handler field is initialized before this body runs and binds to the looper of the
     * constructing thread. Build the relay on a thread that has a looper.
     */
    public PaymentProgressRelay(Context context, CpCardReadCallback cpCardReadCallback) {
        viewCallback = cpCardReadCallback;
        this.context = context;

    }

    /**
     * A null token removes every queued callback and message. Dropping the view afterwards means
     * nothing already posted can reach it. A second call has no further effect.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        viewCallback = null;
    }
}
