/*
 * Starts a card read on the device for a given amount and hands the result to ReadCardCallback.
 * readCard passes the amount and PaymentConfig.readCardTimeout to the device controller. Its
 * listener logs the outcome and posts it to the handler as MSG_SUCCESS or MSG_ERROR. The handler
 * unpacks the CardInfo or MPOSException and calls the callback on the looper of the thread that
 * created the manager.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.readcard;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.ReadCardListener;
import com.dalvonor.smartpos.sdk.core.device.DeviceControllerService;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;

public class ReadCardManager {
    private static final String TAG = "ReadCardManager--------%s";
    private static final int MSG_SUCCESS = 200;
    private static final int MSG_ERROR = 201;
    private final ReadCardCallback callback;
    /**
     * With a null callback the handler drops results without any report; a null obj passes null on
     * to the callback.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    if ( callback != null) {
                        callback.onCardRead(msg.obj != null ? (CardInfo) msg.obj : null);
                    }
                    break;

                case MSG_ERROR:
                    if (callback != null) {
                        callback.onReadError(msg.obj != null ? (MPOSException) msg.obj : null);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public ReadCardManager(ReadCardCallback readCardCallback) {
        callback = readCardCallback;

    }

    /**
     * Each call starts a new device read with its own listener, and all such reads share the same
     * handler and callback.
     */
    public void readCard(long amount) {
        DeviceControllerService.getInstance().readCard(amount, PaymentConfig.readCardTimeout, new ReadCardListener() {
            @Override
            public void onError(MPOSException error) {
                Cat.t("CLIENT_BIZ").d("ReadCardManager--------%s", "readCard onError, cause of : " + error.resMsg);
                LogCat.t("CLIENT_BIZ").d("ReadCardManager--------%s", "readCard onError, cause of " + error.resMsg);
                // Posting through the handler delivers the result on the manager's looper thread,
                // whichever thread the listener runs on.
                Message msg = handler.obtainMessage(MSG_ERROR);
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(CardInfo cardInfo) {
                Cat.t("CLIENT_BIZ").d("ReadCardManager--------%s", "readCard onSuccess");
                LogCat.t("CLIENT_BIZ").d("ReadCardManager--------%s", "readCard onSuccess");
                Message msg = handler.obtainMessage(MSG_SUCCESS);
                msg.obj = cardInfo;
                handler.sendMessage(msg);
            }
        });
    }
}
