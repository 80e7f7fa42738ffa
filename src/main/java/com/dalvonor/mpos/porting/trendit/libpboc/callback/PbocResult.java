/*
 * Result codes for the PBOC flow, plus a holder for a raw response array. The codes come from two
 * bases: OK-side outcomes are 200 plus an offset from 1 to 15, and errors are -200 minus an offset
 * from 1 to 35. Each offset is used once per side, so the sign alone separates the groups and no
 * two codes collide. SDK_OK and SDK_ERR (1 and -1) sit outside both ranges.
 */
package com.dalvonor.mpos.porting.trendit.libpboc.callback;

public class PbocResult {

    public final static int SDK_OK = 1;
    public final static int SDK_ERR = -1;

    /**
     * Private bases; changing either one shifts every derived code in the class at once.
     */
    private final static int SDK_ICC_EMV_OK_BASE = 200;
    private final static int SDK_ICC_EMV_ERR_BASE = -200;

    public final static int SDK_OfflineApprove = SDK_ICC_EMV_OK_BASE + 1; // 201
    public final static int SDK_OfflineDecline = SDK_ICC_EMV_ERR_BASE - 2; // -202

    // 联机处理
    public final static int SDK_OnlineApprove = SDK_ICC_EMV_OK_BASE + 2; // 202
    public final static int SDK_OnlineDecline = SDK_ICC_EMV_ERR_BASE - 3; // -203

//    需要联机处理
    public final static int SDK_OnlineWait = SDK_ICC_EMV_OK_BASE + 3; // 203

    public final static int SDK_UserSelect = SDK_ICC_EMV_OK_BASE + 4; // 204
    public final static int SDK_ShowRandNum = SDK_ICC_EMV_OK_BASE + 5; // 205

    public final static int SDK_IccDataFormatErr = SDK_ICC_EMV_ERR_BASE - 4; // -204
    /* 调用接口函数次序错误 */
    public final static int SDK_IccCommandErr = SDK_ICC_EMV_ERR_BASE - 5; // -205

    /**
     * -200 - 6 = -206.
     */
    public final static int SDK_IccReturnErr = SDK_ICC_EMV_ERR_BASE - 6;
    public final static int SDK_NoAppSelErr = SDK_ICC_EMV_ERR_BASE - 7; // -207
    /* 重复IC卡数据 */
    public final static int SDK_IccDataRedundErr = SDK_ICC_EMV_ERR_BASE - 8; // -208
    public final static int SDK_NotAcceptErr = SDK_ICC_EMV_ERR_BASE - 9; // -209

    /**
     * -200 - 10 = -210; the codes continue through -211 to -213 below.
     */
    public final static int SDK_CancelTransErr = SDK_ICC_EMV_ERR_BASE - 10;
    /* 持卡人卡被锁定 */
    public final static int SDK_CardBlockErr = SDK_ICC_EMV_ERR_BASE - 11;
    public final static int SDK_AppTimeOutErr = SDK_ICC_EMV_ERR_BASE - 12;
    public final static int SDK_NeedMagCardErr = SDK_ICC_EMV_ERR_BASE - 13;

    /**
     * 200 + 6 = 206, and the next line gives 200 + 7 = 207.
     */
    public final static int SDK_NeedRefer = SDK_ICC_EMV_OK_BASE + 6;
    public final static int SDK_NeedReversal = SDK_ICC_EMV_OK_BASE + 7;

    /**
     * 200 + 8 = 208.
     */
    public final static int SDK_DispLog = SDK_ICC_EMV_OK_BASE + 8;

    public final static int SDK_ReadLogEnd = SDK_ICC_EMV_OK_BASE + 9; // 209
    public final static int SDK_TransOnlineApprove = SDK_ICC_EMV_OK_BASE + 10; // 210

    /**
     * Offsets 15 and 16 give -215 and -216; offset 14 appears further down as SDK_AppBlockErr
     * (-214).
     */
    public final static int SDK_InitAppNotAcceptErr = SDK_ICC_EMV_ERR_BASE - 15;
    public final static int SDK_AppSelectTryAgainErr = SDK_ICC_EMV_ERR_BASE - 16;

    /**
     * 200 + 15 = 215, the highest code on the OK side.
     */
    public final static int SDK_ICCNoCapk = SDK_ICC_EMV_OK_BASE + 15;

    public final static int SDK_NoLogErr = SDK_ICC_EMV_ERR_BASE - 17; // -217
    /* 签名数据格式不对 */
    public final static int SDK_CDAFormatErr = SDK_ICC_EMV_ERR_BASE - 18; // -218

    public final static int SDK_TransOnlineDeclineErr = SDK_ICC_EMV_ERR_BASE - 19; // -219
    public final static int SDK_TransOfflineDeclineErr = SDK_ICC_EMV_ERR_BASE - 20; // -220
    /**
     * Offsets 21 and 22 give -221 and -222.
     */
    public final static int SDK_TransTerminateErr = SDK_ICC_EMV_ERR_BASE - 21;
    public final static int SDK_TransNotAcceptErr = SDK_ICC_EMV_ERR_BASE - 22;

    /**
     * Declared out of order: offset 12 gives 212 here, and offset 11 gives 211 on the next line.
     */
    public final static int SDK_IccEasyFlow = SDK_ICC_EMV_OK_BASE + 12;
    public final static int SDK_TransOfflineApprove = SDK_ICC_EMV_OK_BASE + 11;

    /**
     * 200 + 14 = 214, then 213 below; this code is positive, so a sign check treats it as an
     * OK-side outcome.
     */
    public final static int SDK_TransOK_ARPCErr = SDK_ICC_EMV_OK_BASE + 14;
    // 联机Arpc错
    public final static int SDK_ReadECBalance = SDK_ICC_EMV_OK_BASE + 13;

    public final static int SDK_AppBlockErr = SDK_ICC_EMV_ERR_BASE - 14;

    /**
     * Offset 1 gives -201, the error slot left open above; the following codes run from -223 to
     * -227.
     */
    public final static int SDK_PSENotFoundErr = SDK_ICC_EMV_ERR_BASE - 1;
    public final static int SDK_UsePbocErr = SDK_ICC_EMV_ERR_BASE - 23;
    public final static int SDK_AppEffectErr = SDK_ICC_EMV_ERR_BASE - 24;
    public final static int SDK_AppExpiredErr = SDK_ICC_EMV_ERR_BASE - 25;
    public final static int SDK_ECNotSupportErr = SDK_ICC_EMV_ERR_BASE - 26;
    public final static int SDK_ECLoadErr = SDK_ICC_EMV_ERR_BASE - 27;

    /**
     * Offsets 28 and 29 give -228 and -229, and -230 follows below.
     */
    public final static int SDK_FixedAidAbsentErr = SDK_ICC_EMV_ERR_BASE - 28;
    public final static int SDK_QpbocReadLastLogErr = SDK_ICC_EMV_ERR_BASE - 29;

    public final static int SDK_EcLackBalanceErr = SDK_ICC_EMV_ERR_BASE - 30;

    /**
     * Offsets 31 to 35 give -231 to -235, the lowest code in the class.
     */
    public final static int SDK_QpbocDDAAuthFail = SDK_ICC_EMV_ERR_BASE - 31;
    public final static int SDK_QpbocNoCard = SDK_ICC_EMV_ERR_BASE - 32;
    public final static int SDK_QpbocMoreCards = SDK_ICC_EMV_ERR_BASE - 33;
    public final static int SDK_QpbocAuthNoPerformed = SDK_ICC_EMV_ERR_BASE - 34;
    public final static int SDK_Script72TimeOut = SDK_ICC_EMV_ERR_BASE - 35;

    /**
     * Held by reference: the constructor and setter store the caller's array, so later changes the
     * caller makes to it show through getResponse.
     */
    private byte response[];

    public PbocResult(byte[] response) {
        this.response = response;
    }

    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

}
