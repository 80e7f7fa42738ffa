/*
 * Holds the SDK's process-wide payment settings as static fields: switch strings compared against
 * "1" or "0", timeouts in milliseconds, amount limits, and merchant and terminal identifiers
 * stored through PrefsUtils. Defaults come from the private constants. applyInitParams overwrites
 * a field only when the matching InitParams value is non-empty, applyLimit replaces the limits,
 * and parseFlagString fills four switches from fixed positions of flagString. resetConfig puts
 * most switches back to their reset values, erases the stored identifiers and clears SessionStore.
 * Callers read the settings through the is... and get... methods, so what counts as on depends on
 * the exact string each check compares with.
 */
package com.dalvonor.smartpos.sdk.core.payment;

import android.content.Context;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.smartpos.sdk.basic.util.PrefsUtils;
import com.dalvonor.smartpos.sdk.config.SdkConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.SessionStore;
import com.dalvonor.smartpos.sdk.core.payment.init.model.http.response.InitParams;

import java.util.HashMap;
import java.util.Map;

public class PaymentConfig {

    public static String tokenCache = null;
    /**
     * Read by PaymentSdk.updatePaymentParams, settle and validateData, which refuse to start work
     * with SDK_CLIENT_1002 while it is false; resetConfig sets it back to false.
     */
    public static boolean sdkReady = false; //获取更新参数是否成功
    /**
     * Read only by parseFlagString, which needs at least six characters whenever this is
     * non-empty.
     */
    public static String flagString;

    /**
     * Passing null to each save method overwrites the stored token, merchant code, name, id and
     * terminal id. Terminal name, project tag, isSupportPrint, eInvoice, extraParams, flagString
     * and tokenCache are left unchanged.
     */
    public static void resetConfig(Context context) {
        sdkReady = false;
        saveToken(context, null);
        saveMerchantCode(context, null);
        saveMerchantName(context, null);
        saveMerchantId(context, null);
        saveTerminalId(context, null);
        alipayDirect = "0";
        receiptAdvertTxSw = "0";
        receiptQrcodeSw = "0";
        cameraType = "1";
        flagAt3 = FLAG_ON;
        flagAt2 = FLAG_ON;
        transFeedbackConfirm = FLAG_ON;
        qpassFastTradeEnabled = FLAG_ON;
        skipSignatureEnabled = FLAG_ON;
        qpassSkipPasswordLimit = DEFAULT_QPASS_LIMIT;
        skipSignatureLimit = DEFAULT_SKIP_SIGNATURE_LIMIT;
        pwdFreeStage = "3";
        basePrtCount = DEFAULT_BASE_PRT_COUNT;
        signatureSequence = DEFAULT_OFF_FLAG_ALT;
        isPrintDialog = DEFAULT_OFF_FLAG_ALT;
        bscAtvoidSw = DEFAULT_ON_FLAG_ALT;
        readCardTimeout = DEFAULT_READ_CARD_TIMEOUT;
        inputPwdTimeout = DEFAULT_INPUT_PWD_TIMEOUT;
        bscWaitTimeout = DEFAULT_BSC_WAIT_TIMEOUT;
        csbWaitTimeout = DEFAULT_CSB_WAIT_TIMEOUT;
        cpWaitTimeout = DEFAULT_CP_WAIT_TIMEOUT;
        pollingTimeout = DEFAULT_POLLING_TIMEOUT;
        scanPollingInterval = DEFAULT_SCAN_POLLING_INTERVAL;
        shoukuanIsOpenShiming = DEFAULT_OFF_FLAG_ALT;
        isShieldPan = DEFAULT_ON_FLAG_ALT;
        isShieldIdcard = DEFAULT_ON_FLAG_ALT;
        resAuthPrt = DEFAULT_ON_FLAG_ALT;
        supportElecSignature = DEFAULT_ON_FLAG_ALT;
        authBeforeInputPwd = DEFAULT_OFF_FLAG_ALT;
        shieldName = DEFAULT_ON_FLAG_ALT;
        shieldPhoneNum = DEFAULT_ON_FLAG_ALT;
        SessionStore.clearSession();
    }

    private static final int DEFAULT_READ_CARD_TIMEOUT = 1000 * 60;
    private static final int DEFAULT_INPUT_PWD_TIMEOUT = 1000 * 60;
    private static final int DEFAULT_POLLING_TIMEOUT = 1000 * 30; // 轮询超时
    private static final int DEFAULT_SCAN_POLLING_INTERVAL = 1000 * 3;//轮询间隔
    /**
     * Half the sum of the read-card and PIN timeouts plus the polling timeout: (60000 + 60000) / 2
     * + 30000 = 90000 ms.
     */
    private static final int DEFAULT_BSC_WAIT_TIMEOUT = (DEFAULT_READ_CARD_TIMEOUT + DEFAULT_INPUT_PWD_TIMEOUT) / 2 + DEFAULT_POLLING_TIMEOUT;
    private static final int DEFAULT_CSB_WAIT_TIMEOUT = 1000 * 125;
    private static final int DEFAULT_CP_WAIT_TIMEOUT = 1000 * 70;
    /**
     * Live timeouts in milliseconds, replaced by applyInitParams with parsed server values and
     * restored to the constants by resetConfig.
     */
    public static int readCardTimeout = DEFAULT_READ_CARD_TIMEOUT;
    public static int inputPwdTimeout = DEFAULT_INPUT_PWD_TIMEOUT;
    public static int bscWaitTimeout = DEFAULT_BSC_WAIT_TIMEOUT;
    public static int csbWaitTimeout = DEFAULT_CSB_WAIT_TIMEOUT;
    public static int cpWaitTimeout = DEFAULT_CP_WAIT_TIMEOUT;
    public static int pollingTimeout = DEFAULT_POLLING_TIMEOUT;
    public static int scanPollingInterval = DEFAULT_SCAN_POLLING_INTERVAL;

    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "0";
    /**
     * 默认是开着的
     */
    private static String flagAt2 = FLAG_ON;
    private static String flagAt3 = FLAG_ON;
    public static final String TWO_STRING = "2";
    public static final String THREE_STRING = "3";
    private static final String DEFAULT_ON_FLAG = FLAG_ON;
    private static final String DEFAULT_ZERO_FLAG = FLAG_OFF;
    /**
     * The _ALIPAY constants hold the same strings as FLAG_ON and FLAG_OFF, so a check written
     * against either form gives the same answer.
     */
    private static final String DEFAULT_ON_FLAG_ALT = "1";
    private static String transFeedbackConfirm = DEFAULT_ON_FLAG;
    private static final String DEFAULT_OFF_FLAG_ALT = "0";
    /**
     * True only for exactly "1"; an empty server value keeps the default, so this starts out true.
     */
    public static boolean isTransFeedbackConfirm() {
        return DEFAULT_ON_FLAG.equals(transFeedbackConfirm);
    }

    //默认两联
    public static final int ONE_INT = 1;
    public static final int THREE_INT = 3;
    /**
     * 1 + 1 = 2 copies by default; applyInitParams replaces it with the parsed BASE_PRTCOUNT.
     */
    private static final int DEFAULT_BASE_PRT_COUNT = ONE_INT + ONE_INT;
    public static int basePrtCount = DEFAULT_BASE_PRT_COUNT;

    //默认关闭
    private static final String DEFAULT_OFF_FLAG = DEFAULT_ZERO_FLAG;
    private static String isPrintDialog = DEFAULT_OFF_FLAG;

    public static final String FLAG_ON_ALT = "1";
    private static String bscAtvoidSw = FLAG_ON_ALT;


    private static String skipSignatureEnabled = DEFAULT_ON_FLAG;
    private static String qpassFastTradeEnabled = DEFAULT_ON_FLAG; //是否开通QPASS快速交易

    private static String cameraType = "1";

    /**
     * Only the exact string "0" turns the camera off; any other CAMERA_TYPE, including the default
     * "1", leaves it on.
     */
    public static boolean isCameraOff() {
        return "0".equals(cameraType);
    }


    /**
     * Integer division drops the remainder: the default 70000 ms gives 70, and 70999 would also
     * give 70.
     */
    public static int getCpWaitTimeoutSeconds() {
        return cpWaitTimeout / 1000;
    }

    /**
     * Adds a sixth of the default read-card timeout (60000 / 6 = 10000 ms) to SdkConfig.timeout
     * before converting to whole seconds, so a timeout of 30000 gives (30000 + 10000) / 1000 = 40.
     * It uses the constant, not the live readCardTimeout, so a server value for that field does
     * not change this result.
     */
    public static int getCommunicationTimeoutSeconds() {
        return (SdkConfig.timeout + DEFAULT_READ_CARD_TIMEOUT / 6) / 1000;
    }

    public static boolean isQpassFastTradeOn() {
        return DEFAULT_ON_FLAG.equals(qpassFastTradeEnabled);
    }


    private static String signatureSequence = DEFAULT_OFF_FLAG;
    /**
     * Inverted test: any value other than "0", not only "1", turns the print dialog on.
     */
    public static boolean isPrintDialogOn() {
        return !DEFAULT_OFF_FLAG.equals(isPrintDialog);
    }

    public static boolean isBscAtvoidOn() {
        return DEFAULT_ON_FLAG.equals(bscAtvoidSw);
    }

    // 按位置解析开关串：第2位至第5位
    public static void parseFlagString() {
        // Reads the characters at indexes 2, 3, 4 and 5, so a non-empty flagString shorter than
        // six characters makes charAt throw StringIndexOutOfBoundsException. For "001101" this
        // sets flagAt2 "1", flagAt3 "1", skipSignatureEnabled "0" and qpassFastTradeEnabled "1";
        // characters 0 and 1 are never read.
        if (TextUtils.isEmpty(PaymentConfig.flagString)) {
            flagAt2 = DEFAULT_ON_FLAG;
            flagAt3 = DEFAULT_ON_FLAG;
            skipSignatureEnabled = DEFAULT_ON_FLAG;
            qpassFastTradeEnabled = DEFAULT_ON_FLAG;
        } else {
            flagAt2 = String.valueOf(PaymentConfig.flagString.charAt(2));
            flagAt3 = String.valueOf(PaymentConfig.flagString.charAt(THREE_INT));
            // applyInitParams also writes skipSignatureEnabled and qpassFastTradeEnabled, so
            // whichever of the two methods runs later decides these switches.
            skipSignatureEnabled = String.valueOf(PaymentConfig.flagString.charAt(4));
            qpassFastTradeEnabled = String.valueOf(PaymentConfig.flagString.charAt(5));
        }
    }

    public static boolean isSkipSignatureOn() {
        return DEFAULT_ON_FLAG.equals(skipSignatureEnabled);
    }

    /**
     * Off means anything other than exactly "1", so "0", "2" or a space at that position all count
     * as off.
     */
    public static boolean isFlagAt2Off() {
        return !DEFAULT_ON_FLAG.equals(flagAt2);
    }

    public static boolean isFlagAt3Off() {
        return !DEFAULT_ON_FLAG.equals(flagAt3);
    }

    /**
     * 10 * 10000 = 100000, in the same units as the totalAmount strings compared against it.
     */
    private static final long DEFAULT_QPASS_LIMIT = 10L * 10000;
    public static long qpassSkipPasswordLimit = DEFAULT_QPASS_LIMIT;

    private static final long DEFAULT_SKIP_SIGNATURE_LIMIT = 10L * 10000;
    public static long skipSignatureLimit = DEFAULT_SKIP_SIGNATURE_LIMIT;

    /**
     * Empty or null amounts give false, and a non-numeric amount throws NumberFormatException. The
     * test is inclusive, so "100000" passes the default limit and "100001" does not.
     */
    public static boolean isBelowSkipSignatureLimit(String totalAmount) {
        return !TextUtils.isEmpty(totalAmount) && Long.parseLong(totalAmount) <= skipSignatureLimit;
    }

    public static boolean isBelowQpassLimit(String totalAmount) {
        return !TextUtils.isEmpty(totalAmount) && Long.parseLong(totalAmount) <= qpassSkipPasswordLimit;
    }

    public static boolean isSignatureSequenceOn() {
        return DEFAULT_ON_FLAG.equals(signatureSequence);
    }

    /**
     * resetConfig passes null here and to the other save methods to overwrite the stored values.
     */
    public static void saveToken(Context context, String token) {
        PrefsUtils.putString(context, "token", token);
    }

    /**
     * Each getter passes "" as the fallback argument to PrefsUtils.getString.
     */
    public static String getToken(Context context) {
        return PrefsUtils.getString(context, "token", "");
    }

    public static void saveMerchantCode(Context context, String merchantCode) {
        PrefsUtils.putString(context, "merchantCode", merchantCode);
    }

    public static String getMerchantCode(Context context) {
        return PrefsUtils.getString(context, "merchantCode", "");
    }

    public static void saveMerchantId(Context context, String mid) {
        PrefsUtils.putString(context, "merchantId", mid);
    }

    public static String getMerchantId(Context context) {
        return PrefsUtils.getString(context, "merchantId", "");
    }

    public static void saveMerchantName(Context context, String merchantName) {
        PrefsUtils.putString(context, "merchantName", merchantName);
    }

    public static String getMerchantName(Context context) {
        return PrefsUtils.getString(context, "merchantName", "");
    }

    public static void saveTerminalId(Context context, String tid) {
        PrefsUtils.putString(context, "terminalId", tid);
    }

    public static String getTerminalId(Context context) {
        return PrefsUtils.getString(context, "terminalId", "");
    }

    public static void saveTerminalName(Context context, String terminalName) {
        PrefsUtils.putString(context, "terminalName", terminalName);
    }

    public static String getTerminalName(Context context) {
        return PrefsUtils.getString(context, "terminalName", "");
    }

    public static void saveProjectTag(Context context, String projectTag) {
        PrefsUtils.putString(context, "XProjectTag", projectTag);
    }

    public static String getProjectTag(Context context) {
        return PrefsUtils.getString(context, "XProjectTag", "");
    }

    /**
     * Set only by applyInitParams; resetConfig does not restore it.
     */
    private static String isSupportPrint = DEFAULT_ON_FLAG;
    /**
     * Raw switch string with no is... accessor here; applyInitParams overwrites it and resetConfig
     * leaves it as it is.
     */
    public static String eInvoice = DEFAULT_ZERO_FLAG;

    /**
     * 0-默认，1-支付宝官方直连
     */
    private static String alipayDirect = DEFAULT_ZERO_FLAG;
    public static boolean isAlipayDirectOn() {
        return DEFAULT_ON_FLAG.equals(alipayDirect);
    }
    /**
     * 收款实名是否开启
     */
    public static String shoukuanIsOpenShiming = DEFAULT_OFF_FLAG_ALT;
    public static boolean isShoukuanIsOpenShiming() {
        return DEFAULT_ON_FLAG.equals(shoukuanIsOpenShiming);
    }
    /**
     * 是否屏蔽卡号
     */
    public static String isShieldPan = DEFAULT_OFF_FLAG_ALT;
    public static boolean isIsShieldPan() {
        return DEFAULT_ON_FLAG.equals(isShieldPan);
    }

    /**
     * 是否屏蔽名字
     */
    public static String shieldName = DEFAULT_ON_FLAG_ALT;
    public static boolean isShieldName() {
        return DEFAULT_ON_FLAG_ALT.endsWith(shieldName);
    }

    /**
     * 是否屏蔽预留手机号
     */
    public static String shieldPhoneNum = DEFAULT_ON_FLAG_ALT;
    public static boolean isShieldPhoneNum() {
        return DEFAULT_ON_FLAG_ALT.equals(shieldPhoneNum);
    }
    /**
     * 是否屏蔽身份证
     */
    public static String isShieldIdcard = DEFAULT_ON_FLAG_ALT;
    public static boolean isIsShieldIdcard() {
        return DEFAULT_ON_FLAG.equals(isShieldIdcard);
    }

    /**
     * 是否需要授权码打印
     */
    public static String resAuthPrt = DEFAULT_ON_FLAG_ALT;
    public static boolean isResAuthPrt() {
        return DEFAULT_ON_FLAG.equals(resAuthPrt);
    }
    /**
     * 是否支持电子签名
     */
    public static String supportElecSignature = DEFAULT_ON_FLAG_ALT;
    public static boolean isSupportElecSignature() {
        return DEFAULT_ON_FLAG.equals(supportElecSignature);
    }

    /**
     * 是否在输入密码前鉴权
     */
    public static String authBeforeInputPwd = DEFAULT_ZERO_FLAG;
    public static boolean isAuthBeforInputPwd() {
        return DEFAULT_ON_FLAG.equals(authBeforeInputPwd);
    }

    /**
     * 是否需打印广告
     */
    private static String receiptAdvertTxSw = DEFAULT_ZERO_FLAG;

    /**
     * 小票二维码开关
     */
    private static String receiptQrcodeSw = DEFAULT_ZERO_FLAG;
    public static boolean isReceiptAdvertTxSwOn() {
        return DEFAULT_ON_FLAG.equals(receiptAdvertTxSw);
    }
    public static boolean isReceiptQrcodeSwOn() {
        return DEFAULT_ON_FLAG.equals(receiptQrcodeSw);
    }


    /**
     * Kept as a raw string; "3" is the fallback here, in applyLimit and in resetConfig.
     */
    public static String pwdFreeStage = "3";

    /**
     * Unlike applyInitParams, an empty argument restores the default instead of keeping the
     * current value. A non-numeric limit throws inside the try, and the catch skips every later
     * step: a bad skipSignatureLimit leaves the QPASS limit and pwdFreeStage as they were.
     */
    public static void applyLimit(String skipSignatureLimit, String qpassSkipPasswordLimit, String pwdFreeStage) {
        try {
            if (!TextUtils.isEmpty(skipSignatureLimit)) {
                PaymentConfig.skipSignatureLimit = Long.parseLong(skipSignatureLimit);
            } else {
                PaymentConfig.skipSignatureLimit = DEFAULT_SKIP_SIGNATURE_LIMIT;
            }
            if (!TextUtils.isEmpty(qpassSkipPasswordLimit)) {
                PaymentConfig.qpassSkipPasswordLimit = Long.parseLong(qpassSkipPasswordLimit);
            } else {
                PaymentConfig.qpassSkipPasswordLimit = DEFAULT_QPASS_LIMIT;
            }
            if (!TextUtils.isEmpty(pwdFreeStage)) {
                PaymentConfig.pwdFreeStage = pwdFreeStage;
            } else {
                PaymentConfig.pwdFreeStage = "3";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Each field changes only when its InitParams value is non-empty, so absent values keep
     * whatever was set before, not the defaults. Parsing is not caught: a non-numeric value throws
     * NumberFormatException out of this method, with the fields before it already applied and
     * those after it untouched. flagAt2, flagAt3 and sdkReady are not touched here.
     */
    public static void applyInitParams(InitParams posParam) {
        if (posParam == null) {
            return;
        }
        Cat.t("CLIENT_BIZ").d("posParam: %s", posParam.toString());
        if (!TextUtils.isEmpty(posParam.APP_SDK_URL)) {
            SdkConfig.serviceUrl = posParam.APP_SDK_URL;
        }
        if (!TextUtils.isEmpty(posParam.COMMUNICATION_TIMEOUT)) {
            // SdkConfig.timeout is also the base that getCommunicationTimeoutSeconds adds to.
            SdkConfig.timeout = Integer.parseInt(posParam.COMMUNICATION_TIMEOUT);
        }
        if (!TextUtils.isEmpty(posParam.CAMERA_TYPE)) {
            cameraType = posParam.CAMERA_TYPE;
        }
        if (!TextUtils.isEmpty(posParam.IS_SUPPORT_QPASS_FAST_TRADE)) {
            qpassFastTradeEnabled = posParam.IS_SUPPORT_QPASS_FAST_TRADE;
        }
        if (!TextUtils.isEmpty(posParam.IS_SUPPORT_SKIP_SIGNATURE)) {
            skipSignatureEnabled = posParam.IS_SUPPORT_SKIP_SIGNATURE;
        }

        if (!TextUtils.isEmpty(posParam.QPASS_SKIP_PASSWORD_LIMIT)) {
            // Parsed as long; isBelowQpassLimit and isBelowSkipSignatureLimit compare amounts
            // against these limits.
            qpassSkipPasswordLimit = Long.parseLong(posParam.QPASS_SKIP_PASSWORD_LIMIT);
        }
        if (!TextUtils.isEmpty(posParam.SKIP_SIGNATURE_LIMIT)) {
            skipSignatureLimit = Long.parseLong(posParam.SKIP_SIGNATURE_LIMIT);
        }
        if (!TextUtils.isEmpty(posParam.PWD_FREE_STAGE)) {
            pwdFreeStage = posParam.PWD_FREE_STAGE;
        }

        if (!TextUtils.isEmpty(posParam.IS_SUPPORT_PRINT)) {
            isSupportPrint = posParam.IS_SUPPORT_PRINT;
        }
        if (!TextUtils.isEmpty(posParam.BASE_PRTCOUNT)) {
            basePrtCount = Integer.parseInt(posParam.BASE_PRTCOUNT);
        }
        if (!TextUtils.isEmpty(posParam.READ_CARD_TIMEOUT)) {
            readCardTimeout = Integer.parseInt(posParam.READ_CARD_TIMEOUT);
        }
        if (!TextUtils.isEmpty(posParam.INPUT_PWD_TIMEOUT)) {
            inputPwdTimeout = Integer.parseInt(posParam.INPUT_PWD_TIMEOUT);
        }
        if (!TextUtils.isEmpty(posParam.BSC_WAIT_TIMEOUT)) {
            // A server value replaces the derived 90000 ms default outright; it is not recomputed
            // from the read-card and PIN timeouts.
            bscWaitTimeout = Integer.parseInt(posParam.BSC_WAIT_TIMEOUT);
        }
        if (!TextUtils.isEmpty(posParam.CSB_WAIT_TIMEOUT)) {
            csbWaitTimeout = Integer.parseInt(posParam.CSB_WAIT_TIMEOUT);
        }
        if (!TextUtils.isEmpty(posParam.CP_WAIT_TIMEOUT)) {
            cpWaitTimeout = Integer.parseInt(posParam.CP_WAIT_TIMEOUT);
        }
        if (!TextUtils.isEmpty(posParam.POLLING_TIMEOUT)) {
            pollingTimeout = Integer.parseInt(posParam.POLLING_TIMEOUT);
        }
        if (!TextUtils.isEmpty(posParam.SCAN_POLLING_INTERVAL)) {
            scanPollingInterval = Integer.parseInt(posParam.SCAN_POLLING_INTERVAL);
        }
        if (!TextUtils.isEmpty(posParam.SIGNATURE_SEQUENCE)) {
            signatureSequence = posParam.SIGNATURE_SEQUENCE;
        }
        if (!TextUtils.isEmpty(posParam.IS_PRINT_DIALOG)) {
            isPrintDialog = posParam.IS_PRINT_DIALOG;
        }
        if (!TextUtils.isEmpty(posParam.BSC_ATVOID_SW)) {
            bscAtvoidSw = posParam.BSC_ATVOID_SW;
        }

        if (!TextUtils.isEmpty(posParam.TRANS_FEEDBACK_CONFIRM)) {
            transFeedbackConfirm = posParam.TRANS_FEEDBACK_CONFIRM;
        }
        if (!TextUtils.isEmpty(posParam.E_INVOICE)) {
            eInvoice = posParam.E_INVOICE;
        }
        if (!TextUtils.isEmpty(posParam._ALIPAY_DIRECT)) {
            alipayDirect = posParam._ALIPAY_DIRECT;
        }

        if (!TextUtils.isEmpty(posParam.RECEIPT_ADVERT_TX_SW)) {
            receiptAdvertTxSw = posParam.RECEIPT_ADVERT_TX_SW;
        }
        if (!TextUtils.isEmpty(posParam.RECEIPT_QRCODE_SW)) {
            receiptQrcodeSw = posParam.RECEIPT_QRCODE_SW;
        }
        if (!TextUtils.isEmpty(posParam.SHOUKUAN_IS_OPEN_SHIMING)) {
            shoukuanIsOpenShiming = posParam.SHOUKUAN_IS_OPEN_SHIMING;
        }
        if (!TextUtils.isEmpty(posParam.IS_SHIELD_PAN)) {
            isShieldPan = posParam.IS_SHIELD_PAN;
        }
        if (!TextUtils.isEmpty(posParam.IS_SHIELD_IDCARD)) {
            isShieldIdcard = posParam.IS_SHIELD_IDCARD;
        }
        if (!TextUtils.isEmpty(posParam.RES_AUTH_PRT)) {
            resAuthPrt = posParam.RES_AUTH_PRT;
        }
        if (!TextUtils.isEmpty(posParam.IS_SUPPORT_ELEC_SIGNATURE)) {
            supportElecSignature = posParam.IS_SUPPORT_ELEC_SIGNATURE;
        }
        if (!TextUtils.isEmpty(posParam.AUTH_BEFOR_INPUT_PWD)) {
            authBeforeInputPwd = posParam.AUTH_BEFOR_INPUT_PWD;
        }
        if (!TextUtils.isEmpty(posParam.IS_SHIELD_NAME)) {
            shieldName = posParam.IS_SHIELD_NAME;
        }
        if (!TextUtils.isEmpty(posParam.IS_SHIELD_PHONE_NUM)) {
            shieldPhoneNum = posParam.IS_SHIELD_PHONE_NUM;
        }

    }


    public static boolean isSupportPrint() { //默认开启
        return DEFAULT_ON_FLAG.equals(isSupportPrint);
    }

    public static Map<String, String> extraParams = new HashMap<>();

    /**
     * Replaces the contents in place, so code holding a reference to extraParams sees the new
     * entries. The map is cleared first, so a null params then throws from putAll and leaves the
     * map empty.
     */
    public static void setExtraParams(Map<String, String> params) {
        PaymentConfig.extraParams.clear();
        PaymentConfig.extraParams.putAll(params);
    }
}
