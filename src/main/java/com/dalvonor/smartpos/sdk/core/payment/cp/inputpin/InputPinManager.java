/*
 * Decides whether a card payment needs a PIN and, if it does, asks the device controller to
 * collect one, reporting the outcome through InputPinCallback. inputPin first runs the exemption
 * check against PaymentConfig settings, the card type and the trade type. An exempt trade reports
 * success with no PinInfo; otherwise startInputPin opens PIN entry with the configured timeout.
 * Device results and the exempt shortcut both go through the shared handler as MSG_SUCCESS or
 * MSG_ERROR messages, so the callback runs on the looper of the thread that built the manager.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.inputpin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.device.DeviceControllerService;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.PayUtils;

import java.util.Arrays;
import java.util.List;

public class InputPinManager {
    private static final String TAG = "InputPinManager--------%s";
    private static final int MSG_SUCCESS = 200;
    private static final int MSG_ERROR = 201;
    private final InputPinCallback callback;
    /**
     * Messages are handled on the looper of the thread that constructs the manager, so callback
     * methods run there whichever thread the device listener uses. A message with a null obj
     * yields a null argument, which is how the exempt path signals success without a PIN.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    if (callback != null) {
                        callback.onSuccess(msg.obj != null ? (PinInfo) msg.obj : null);
                    }
                    break;

                case MSG_ERROR:
                    if (callback != null) {
                        callback.onError(msg.obj != null ? (MPOSException) msg.obj : null);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public InputPinManager(InputPinCallback inputPinCallback) {
        callback = inputPinCallback;
    }

    // Keeps only the last four digits so the full card number never reaches the logs
    private static String maskCardNo(String cardNo) {
        // For example, a 16-digit number ending in 7890 becomes "****7890"; null, or a string of
        // four characters or fewer, is returned unchanged.
        if (cardNo == null || cardNo.length() <= 4) {
            return cardNo;
        }
        return "****" + cardNo.substring(cardNo.length() - 4);
    }

    private void startInputPin(String cardNo, long amt) {
        Cat.t("CLIENT_BIZ").d("InputPinManager--------%s", "InputPinManager inputPin cardNo: " + maskCardNo(cardNo) + ";amt is:" + amt);
        LogCat.t("CLIENT_BIZ").d("InputPinManager--------%s", "InputPinManager inputPin cardNo: " + maskCardNo(cardNo) + "; amt is:" + amt);
        // The amount and card number go to the device together with PaymentConfig.inputPwdTimeout,
        // and the listener only logs each result and forwards it to the handler.
        DeviceControllerService.getInstance().startInputPin(amt, PaymentConfig.inputPwdTimeout, cardNo, new InputPinListener() {
            @Override
            public void onError(MPOSException error) {
                Cat.t("CLIENT_BIZ").d("InputPinManager--------%s", "inputPin onError cause: " + error.resMsg);
                LogCat.t("CLIENT_BIZ").d("InputPinManager--------%s", "inputPin onError cause: " + error.resMsg);
                Message msg = handler.obtainMessage(MSG_ERROR);
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(PinInfo pinInfo) {
                Cat.t("CLIENT_BIZ").d("InputPinManager--------%s", "inputPin onSuccess: ");
                LogCat.t("CLIENT_BIZ").d("InputPinManager--------%s", "inputPin onSuccess: ");
                Message msg = handler.obtainMessage(MSG_SUCCESS);
                msg.obj = pinInfo;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Reads only PaymentConfig.pwdFreeStage: "3" gives true, while "1", null or any other value
     * gives false.
     */
    private static boolean isPinSkipped(Context context, CardInfo cardInfo) {
        String pinPassStage = PaymentConfig.pwdFreeStage;
        if ("1".equals(pinPassStage)) {
            return false;
        } else if ("3".equals(pinPassStage)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * A trade is exempt only when all of these hold: it is not pre-authorization-like, the card is
     * RF, the trade is sale-like, pwdFreeStage is "3", and quick pass is on with isBelowQpassLimit
     * accepting the amount. For example, an RF sale with stage "3" and quick pass on below the
     * limit returns true, while the same sale with stage "1" returns false. A null cardInfo always
     * returns false.
     */
    private static boolean isPinExempt(Context context, CardInfo cardInfo, TradeType tradeType, String amount) {
        if (PayUtils.isPreAuthLikeType(tradeType)) {
            //Pre-authorization-like trades never skip the PIN
            return false;
        }

        // Only contactless (RF) cards can be exempt; other cards must enter the PIN
        if (cardInfo == null || cardInfo.cardType != CardType.RF_CARD) {
            return false;
        }

        // Whether to support shortcut
        boolean isQpass = PaymentConfig.isQpassFastTradeOn() && PaymentConfig.isBelowQpassLimit(amount);
        // Identify if it is a sale-like operation (only sale-like operation allows password exemption)
        boolean isExemption = PayUtils.isSaleLikeType(tradeType);

        // Password exemption settings
        boolean isPwdPass = isPinSkipped(context, cardInfo);

        if (isExemption && isPwdPass) {
            return isQpass;
        } else {
            return false;
        }
    }

    private static boolean matchesFreePinTable(Context context, String cardId) {
        List<String> table = Arrays.asList(context.getResources().getStringArray(R.array.bill99_free_pw_b_table));
        int size = table.size();
        boolean matched = false;
        if (size > 0) {
            if (cardId != null && cardId.length() >= 16) {
                int i = 0;
                while (i < size) {
                    String entry = table.get(i);
                    String lengthPrefix = entry.substring(0, 2);
                    int length = cardId.length();
                    boolean lengthMatches = lengthPrefix.equals(String.valueOf(length));
                    if (lengthMatches) {
                        if (entry.substring(2).equals(cardId.substring(0, 6))) {
                            matched = true;
                            break;
                        }
                    }
                    i++;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        return matched;
    }

    /**
     * The amount is handed to the exemption check as its decimal string, so 1500 becomes "1500". A
     * null cardInfo is never exempt and falls through to PIN entry with an empty card number.
     */
    public void inputPin(Context context, long amount, CardInfo cardInfo, TradeType tradeType) {
        boolean isPwdExempt = isPinExempt(context, cardInfo, tradeType, String.valueOf(amount));
        Cat.t("CLIENT_BIZ").d("InputPinManager--------%s", "inputPin: " + isPwdExempt);
        LogCat.t("CLIENT_BIZ").d("InputPinManager--------%s", "inputPin: " + isPwdExempt);
        if (isPwdExempt) {
            // The exempt shortcut still goes through the handler, so the callback arrives later on
            // the same thread as device results, with a null PinInfo that callers must accept.
            Message msg = handler.obtainMessage(MSG_SUCCESS);
            msg.obj = null;
            handler.sendMessage(msg);
        } else {
            startInputPin(cardInfo != null ? cardInfo.cardNo : "", amount);
        }
    }
}
