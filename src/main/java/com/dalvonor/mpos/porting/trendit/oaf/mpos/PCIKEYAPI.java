/*
 * Builds key-management command frames for a terminal and posts each one on the default EventBus
 * as a RequestData, paired with a command header from PackageUtils. Replies come back on the bus
 * to one PCIKEYAPICallBack held in a static field, so every PCIKEYAPI instance shares that
 * subscriber and whichever callback was set last. Construct an instance or call setCallback with a
 * non-null callback before sending requests. A result that arrives while the subscriber is
 * unregistered, or has no callback, is not delivered.
 */
package com.dalvonor.mpos.porting.trendit.oaf.mpos;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackPCIKeyInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.RequestPCIKeyInterface;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.PackageUtils;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.RequestData;
import com.dalvonor.mpos.porting.trendit.oaf.key.PCIKEYTYPE;

import org.greenrobot.eventbus.EventBus;

/** 
 * Module: PCIKEYAPI 
 */
public class PCIKEYAPI implements RequestPCIKeyInterface {
    /**
     * Kept per instance, but the callback that actually receives results is the one handed to the
     * shared subscriber in setCallback.
     */
    private CallBackPCIKeyInterface callBackPCIKeyInterface;
    /**
     * Static, so one subscriber serves all instances, and unRegister and setCallback act on this
     * same object.
     */
    private static PCIKEYAPICallBack pcikeyAPICallBack;

    public PCIKEYAPI() {
        // The shared object is created once. The isRegistered check means it is passed to register only
        // when i reports false, so building more instances does not pass it again.
        if (pcikeyAPICallBack == null) {
            pcikeyAPICallBack = new PCIKEYAPICallBack();
        }
        if (!EventBus.getDefault().isRegistered(pcikeyAPICallBack)) {
            EventBus.getDefault().register(pcikeyAPICallBack);
        }
    }

    /**
     * 注销EventBus事件
     */
    public static void unRegister() {
        // Acts on the shared subscriber for every instance; a later construction or a non-null
        // setCallback registers it again.
        EventBus.getDefault().unregister(pcikeyAPICallBack);
    }

    private void writeData(byte[] header, byte[] data) {
        // The request is handed to the bus and the method returns without waiting; any reply is
        // handled later by PCIKEYAPICallBack.
        EventBus.getDefault().post(new RequestData(header, data));
    }

    @Override
    public void requestEncryptedData(int pinKeyIndex, int btKeyIndex, int btDataLen, byte[] btData) {
        byte[] requestHeader = PackageUtils.CMD_PCIKEYMANAGE_ENCRYPTEDDATA;
        // The body is three one-byte fields followed by the data, so btDataLen 8 gives an 11-byte
        // body. btData must hold at least btDataLen bytes, and each field keeps only the low 8
        // bits of its int, so the length byte matches the data only for lengths up to 255.
        byte[] requestBoday = new byte[3 + btDataLen];
        requestBoday[0] = (byte) (pinKeyIndex & 0xff);
        requestBoday[1] = (byte) (btKeyIndex & 0xff);
        requestBoday[2] = (byte) (btDataLen & 0xff);
        int z = 3;
        for (int i = 0; i < btDataLen; i++, z++) {
            requestBoday[z] = btData[i];
        }
        writeData(requestHeader, requestBoday);

    }

    @Override
    public void requestGetKeyCheckValue(int wMethod, int btKeyType) {
        byte[] requestHeader = PackageUtils.CMD_PCIKEYMANAGE_GETKEYCHECKVALUE;
        // The body has two bytes, method then key type, each reduced to its low 8 bits.
        byte[] kcvrequestbody = new byte[] {
                (byte) (wMethod & 0xff), (byte) (btKeyType & 0xff)
        };
        writeData(requestHeader, kcvrequestbody);

    }

    @Override
    public void requestUpdateWorkingKey(int keyflag, int mainkeyindex, int zero, int workKeyIndex, int btKeyLen, byte[] btKey) {
        byte[] requestHeader = PackageUtils.CMD_PCIKEYMANAGE_LOADWK;
        // The body is four one-byte fields in parameter order, then btKeyLen bytes of btKey, so a
        // 16-byte key gives a 20-byte body.
        byte[] updatekeyrequest = new byte[4 + btKeyLen];
        updatekeyrequest[0] = (byte) (keyflag & 0xff);
        updatekeyrequest[1] = (byte) (mainkeyindex & 0xff);
        updatekeyrequest[2] = (byte) (zero & 0xff);
        updatekeyrequest[3] = (byte) (workKeyIndex & 0xff);
        int z = 4;
        for (int i = 0; i < btKeyLen; i++, z++) {
            updatekeyrequest[z] = btKey[i];
        }
        writeData(requestHeader, updatekeyrequest);

    }

    @Override
    public void requestUpdatemanageKey(int masterKeyType,
                                       int masterKeyIndex, int btKeyLen, byte[] btKeyByte) {
        byte[] requestHeader = null;
        byte[] updatekeyrequest = null;
        // Each known type picks its own command header. TEK and TMK put 1 in the first byte and
        // the authentication key puts 0. All three lay out the index and key bytes the same way.
        if (masterKeyType == PCIKEYTYPE.PCIKEY_TYPE_TEK) {
            updatekeyrequest = new byte[2 + btKeyLen];
            requestHeader = PackageUtils.CMD_PCIKEYMANAGE_LOADTEK;
            updatekeyrequest[0] = ByteUtils.intByte(1);
        } else if (masterKeyType == PCIKEYTYPE.PCIKEY_TYPE_TMK) {
            updatekeyrequest = new byte[2 + btKeyLen];
            requestHeader = PackageUtils.CMD_PCIKEYMANAGE_LOADTMK;
            updatekeyrequest[0] = ByteUtils.intByte(1);
        } else if (masterKeyType == PCIKEYTYPE.PCIKEY_TYPE_AUTHENKEY) {
            updatekeyrequest = new byte[2 + btKeyLen];
            requestHeader = PackageUtils.CMD_PCIKEYMANAGE_LOADAUTHENKEY;
            updatekeyrequest[0] = ByteUtils.intByte(0);
        }

        // unknown key type: nothing is sent
        if(updatekeyrequest==null){
            return;
        }

        // The second byte is the key index, followed by the key, so a 16-byte key makes an 18-byte
        // body.
        updatekeyrequest[1] = ByteUtils.intByte(masterKeyIndex);

        int z = 2;
        for (int i = 0; i < btKeyLen; i++, z++) {
            updatekeyrequest[z] = btKeyByte[i];
        }
        writeData(requestHeader, updatekeyrequest);


    }

    public void setCallback(CallBackPCIKeyInterface callback) {
        // Null unregisters the shared subscriber but leaves its stored callback in place, so
        // results stop arriving for every instance until a non-null callback is set again.
        if (callback == null) {
            PCIKEYAPI.unRegister();
        } else {
            this.callBackPCIKeyInterface = callback;
            // This replaces the callback for all instances, since the subscriber is shared; the
            // register check restores delivery after an earlier null or unRegister.
            pcikeyAPICallBack.setCallback(this.callBackPCIKeyInterface);
            if (!EventBus.getDefault().isRegistered(pcikeyAPICallBack)) {
                EventBus.getDefault().register(pcikeyAPICallBack);
            }
        }
    }

}
