package com.dalvonor.mpos.porting.trendit.oaf.apiv2;

/**
 * 密码键盘相关请求命令，4项功能
 */
public interface RequestPCIKeyInterface
{

    /**
     * 以新主密钥替换旧主密钥
     */
    void requestUpdatemanageKey(int paramAlgorithm,
                                int paramMsdAhead,
                                int paramMCtrlID,
                                byte[] trailMdk);


    /**
     * 更新工作密钥
     *
     * @param desKey      密钥数据
     */
    void requestUpdateWorkingKey(int WoKeyOption,
                                 int paramMWmode,
                                 int paramIngID,
                                 int paramIcrckey,
                                 int paramIckcv,
                                 byte[] desKey);


    /**
     * 数据加密和解密请求函数
     */
    void requestEncryptedData(int aModeIndex, int aKekIndex, int aKeyIndex, byte[] aPlainData);


    /**
     * 获取KCV数据请求函数
     */
    void requestGetKeyCheckValue(int aKekIndex, int aKeyIndex);

}
