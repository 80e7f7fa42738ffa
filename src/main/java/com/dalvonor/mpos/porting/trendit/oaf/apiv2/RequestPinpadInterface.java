package com.dalvonor.mpos.porting.trendit.oaf.apiv2;

/*
 * PIN&MAC请求接口
 */
public interface RequestPinpadInterface {

    /**
     * Uses the same master key group index, aKmdkIndex, as requestGetMacData. The block arrives
     * through onReceivePinPadPinBlock.
     */
    void requestGetPinBlock(int aKmdkIndex, int aMpadfunc, int aMpmode);

    /**
     * @param aKmdkIndex 主密钥组索引
     * @param aKwkIndex  工作密钥组索引
     * @param macData    输入数据
     */
    void requestGetMacData(int aKmdkIndex, int aKwkIndex, byte[] macData);
}
