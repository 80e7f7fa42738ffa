/*
 * Response-code constants, a code-to-message map, JSON key names and static predicates that
 * classify a code. The predicates that test local constants call equals on the constant, so a null
 * code returns false. The other predicates compare against codes taken from HttpErrorResponseCode.
 */
package com.dalvonor.smartpos.sdk.core.base.model.http;

import com.dalvonor.mob.core.network.api.HttpErrorResponseCode;

import java.util.HashMap;

/**
 * http应答码
 */
public class BLResponseCode {


    /**
     * Checked by isTokenIllegal; a separate code from RESPONSE_ERROR_TOKEN, which only appears in
     * mBizMsgMap.
     */
    public static final String RESPONSE_TOKEN_ILLEGAL = "SDK_0007";

    /**
     * Private, so callers test for it through isNeedSignUp.
     */
    private static final String RESPONSE_NEED_SIGN_UP = "SDK_0004";

    /**
     * Server-side timeout, tested by isServerTimeout; isClientTimeout instead compares against the
     * network library's reject code.
     */
    private static final String RESPONSE_TIMEOUT = "SDK_0008";

    /**
     * 风控限制
     */
    public static final int RISK_CTL_BANK_CARD_AUTH_INDEX = 4;
    /**
     * Risk-control code, tested by isRiskCtl.
     */
    public static final String RESPONSE_RISK_CTL = "R7";

    /**
     * 验签失败
     */
    public static final String RESPONSE_ERROR_VERIFY_SIGN = "SDK_HTTP_E10006";

    /**
     * token不存在或已过期
     */
    public static final String RESPONSE_ERROR_TOKEN = "SDK_HTTP_E10007";

    public static final String RESPONSE_SUCCESS = "00";

    public static final String RESPONSE_AUTH_FAIL = "CS2121";

    /**
     * 冲正成功
     */
    public static final String RESPONSE_TIMEOUT_VOID_SUCCESS = "C0";


    /**
     * Filled once by the static block below with messages for "00" and the two SDK_HTTP codes; get
     * returns null for any other code.
     */
    public static HashMap<String, String> mBizMsgMap = new HashMap<>();

    /**
     * Private; isNeedQuery treats it like RESPONSE_TIMEOUT_VOID_SUCCESS.
     */
    private static final String RESPONSE_68 = "68";

    static {
        mBizMsgMap.put(RESPONSE_SUCCESS, "SDK网络请求--成功");
        mBizMsgMap.put(RESPONSE_ERROR_VERIFY_SIGN, "SDK网络请求--验签出错，请稍后再试");
        mBizMsgMap.put(RESPONSE_ERROR_TOKEN, "SDK网络请求--Token不存在或已过期，请稍后再试");
    }

    /**
     * Key names for reading a raw response, matching the field names of BLResponse;
     * RESPONSE_KEY_DATA and RESPONSE_KEY_OUT_DATA below are the same string "data".
     */
    public static final String RESPONSE_KEY_RESPONSE_CODE = "responseCode";
    public static final String RESPONSE_KEY_RESPONSE_MSG = "responseMsg";
    public static final String RESPONSE_KEY_SIGN = "sign";

    public static final String RESPONSE_KEY_DATA = "data";
    public static final String RESPONSE_KEY_ORDERS = "orders";

    public static final String RESPONSE_KEY_IC_TRANS_DATA = "icTransData";

    public static final String RESPONSE_KEY_ID_TXN = "idTxn";
    public static final String RESPONSE_KEY_ID_TXN_CTRL = "idTxnCtrl";

    public static final String RESPONSE_KEY_ID_PACKAGE_NAME = "packageName";
    public static final String RESPONSE_KEY_ID_FILE_PATH = "filePath";

    /**
     * 对外返回参数
     */
    public static final String RESPONSE_KEY_OUT_CODE = "code";
    public static final String RESPONSE_KEY_OUT_MSG = "msg";
    public static final String RESPONSE_KEY_OUT_DATA = "data";
    public static final String RESPONSE_KEY_OUT_EXT1 = "ext1";
    public static final String RESPONSE_KEY_OUT_EXT2 = "ext2";
    public static final String RESPONSE_KEY_OUT_OQS_EXTRA_DATA = "extraData";
    public static final String RESPONSE_KEY_OUT_ORDER_ID = "orderId";
    public static final String RESPONSE_KEY_OUT_PARENT_ORDER_ID = "parentOrderId";
    public static final String RESPONSE_KEY_OUT_PARENT_CARD_TYPE = "cardType";
    public static final String RESPONSE_KEY_OUT_AMT = "amt";
    public static final String RESPONSE_KEY_OUT_TERMINAL_OPER_ID = "terminalOperId";
    public static final String RESPONSE_KEY_OUT_MER_NAME = "merchName";

    public static final String RESPONSE_KEY_OUT_ORIGINAL_ID_TXN = "originalIdTxn";

    /**
     * 判断AUTH是否失败
     *
     * @param responseCode 应答码
     * @return true
     */
    public static boolean isAuthError(String responseCode) {
        // Exact match with "CS2121" only.
        return RESPONSE_AUTH_FAIL.equals(responseCode);
    }

    /**
     * 判断是否需要签到
     *
     * @return true
     */
    public static boolean isNeedSignUp(String code) {
        return RESPONSE_NEED_SIGN_UP.equals(code);
    }


    /**
     * 判断是否返回客户端超时
     *
     * @param code 应答码
     * @return true
     */
    public static boolean isClientTimeout(String code) {
        return HttpErrorResponseCode.HTTP_RESPONSE_ERROR_REJECT.getHttpResponseCode().equals(code);
    }

    /**
     * 服务端是否返回超时
     *
     * @return true
     */
    public static boolean isServerTimeout(String code) {
        return RESPONSE_TIMEOUT.equals(code);
    }

    /**
     * 判断是否是网络未知异常
     *
     * @return true
     */
    public static boolean isNetworkUnknownError(String code) {

        // True when the code equals any one of five error codes from HttpErrorResponseCode:
        // default, socket timeout, server, connection timeout or network.
        return HttpErrorResponseCode.HTTP_RESPONSE_ERROR_DEFAULT.getHttpResponseCode().equals(code) ||
                HttpErrorResponseCode.HTTP_RESPONSE_ERROR_SOCKET_TIMEOUT.getHttpResponseCode().equals(code) ||
                HttpErrorResponseCode.HTTP_RESPONSE_ERROR_SERVER.getHttpResponseCode().equals(code) ||
                HttpErrorResponseCode.HTTP_RESPONSE_ERROR_CONNECTION_TIMEOUT.getHttpResponseCode().equals(code) ||
                HttpErrorResponseCode.HTTP_RESPONSE_ERROR_NETWORK.getHttpResponseCode().equals(code);
    }

    /**
     * 判断是否需要查询
     *
     * @return true
     */
    public static boolean isNeedQuery(String code) {
        // True for "C0" or "68"; any other code, null included, returns false.
        return RESPONSE_TIMEOUT_VOID_SUCCESS.equals(code) || RESPONSE_68.equals(code);
    }

    /**
     * 风控返回码
     */
    public static boolean isRiskCtl(String code){
        return  RESPONSE_RISK_CTL.equals(code);
    }

    public static boolean isTokenIllegal(String code) {
        // Matches "SDK_0007" only, not "SDK_HTTP_E10007".
        return RESPONSE_TOKEN_ILLEGAL.equals(code);
    }

}
