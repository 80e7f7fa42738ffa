package com.dalvonor.mpos.porting.trendit.oaf.apiv2;

import com.dalvonor.mpos.porting.trendit.oaf.key.PCIKEYResult;

/**
 * PCI密钥操作回调接口
 *
 */
public interface CallBackPCIKeyInterface
{

    /**
     * 更新主密钥回调
     */
    void onReceiveUpdatemanageKey(PCIKEYResult aKeyResult);


    /**
     * 更新工作密钥回调
     */
    void onReceiveUpdateWorkingKey(PCIKEYResult aMResults);


    /**
     * 加解密回调
     */
    void onReceiveEncryptedData(int aNrespone, int aIlen, byte[] aBEncrypData);


    /**
     * 获取KCV回调
     */
    void onReceiveGetKeyCheckValue(int result, byte[] keycv);


}
