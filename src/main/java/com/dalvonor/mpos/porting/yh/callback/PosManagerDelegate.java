/*
 * Callback contract for device events and parsed command replies.
 * YHPosManager.setPosManagerDelegate hands one implementation to the protocol layer, the Bluetooth
 * connector and ResponseDispatcher, and ResponseDispatcher calls these methods after it checks and
 * decodes a reply frame.
 */
package com.dalvonor.mpos.porting.yh.callback;

import android.bluetooth.BluetoothDevice;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.DeviceInfo;

public interface PosManagerDelegate {

    void onDeviceConnected();

    void onDeviceDisConnected();

    void onGetDeviceInfo(DeviceInfo info);

    void onUpdateWorkingKeySuccess();

    void onGetReadCardInfo(CardInfo info);

    /**
     * ResponseDispatcher reports codes 2001, 2005, 2009 and 2010 here, each with a message text.
     */
    void onReceiveErrorCode(int errorCode, String msg);

    void onDetachedIC();

    void onGetCalcMacResult(String macResult);

    void onAddAidSuccess();

    void onDelAidSuccess();

    void onAddPublicKeySuccess();

    void onDelPublicKeySuccess();

    void onScannerResult(BluetoothDevice devices);

    void onCancelReadCard();

    void callbackLoadKeyState(int keyState);

    void onCardNumber(String cardNumber);

    void onGetBatchFlow(String batchFlow, String batchNumber);

    void onBatchFlow();

    void onGetReadInputInfo(String inputInfo);

    void onICtrade(boolean icTradeSuccess);

    void stopIcDeal();
}
