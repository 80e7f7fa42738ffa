/*
 * Tests the SDK-wide calls against the local gateway that GatewayTestBase sets up before each
 * test. These cover start-up in the default environment, which loads the gateway's error-code
 * messages into ResultCode, and merchant init through BillPayment. They also cover a response
 * signed with an unknown key, an unknown terminal, calls made before init, refreshes of the
 * error-code dictionary and of parameters, and the feedback switch. The last cases are an expired
 * session, which clears readiness and the merchant id, and message checks that refuse bad fields
 * before any request is sent. Most tests call login first and then change gateway state to shape
 * the next answer.
 */
package com.dalvonor.smartpos.sdk.core.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalvonor.smartpos.sdk.api.BillPayment;
import com.dalvonor.smartpos.sdk.api.model.BLInitMsg;
import com.dalvonor.smartpos.sdk.api.model.BLQueryTransRecordMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanBSCConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanCSBConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLTransFeedBackMsg;
import com.dalvonor.smartpos.sdk.config.SdkConfig;
import com.dalvonor.smartpos.sdk.config.SdkSettings;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.device.DeviceControllerService;

import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The environment start-up, merchant init and the SDK-wide calls through BillPayment and PaymentFacade. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest extends GatewayTestBase {

    @Test
    public void environmentStartUpSetsTheSdkUpAndLoadsTheErrorCodes() throws Exception {
        // The message is stored on the gateway before start-up so the error-code load picks it up.
        gateway.putErrorMessage("SDK_CLIENT_1042", "预授权功能未开通");
        // Called without an environment, initSdk leaves the SDK in production, as the next
        // assertion checks.
        PaymentFacade.getInstance().initSdk(app);
        assertEquals(SdkConfig.Environment.ENV_TYPE_PRODUCTION, SdkConfig.environment);
        assertEquals("sdk", SdkSettings.channelType);
        assertTrue(DeviceControllerService.sImplClassNameMap.containsKey("YH"));
        // The error codes load in the background, so the test idles until the new message appears.
        idleUntil(() -> "预授权功能未开通".equals(ResultCode.SDK_CLIENT_1042.getMessage()));
        assertEquals("预授权功能未开通", ResultCode.SDK_CLIENT_1042.getMessage());
    }

    @Test
    public void initLogsTheTerminalInAndKeepsItsMerchant() throws Exception {
        // The switch string is set before init so init receives it; with this value, isFlagAt2Off
        // is true and scan consume is refused.
        merchant.funcSwitch = "110111";
        Activity activity = Robolectric.setupActivity(Activity.class);
        BLInitMsg msg = new BLInitMsg();
        msg.merchantId = "M0001";
        msg.terminalId = "T0001";
        msg.termOperId = "01";
        Result result = new Result();
        BillPayment.initPayment(activity, msg, result);
        idleUntil(result::done);
        assertEquals("success", result.kind);
        assertEquals("SDK_00", result.code());
        assertEquals("M0001", result.data().getString("merchantId"));
        assertEquals("测试商户", PaymentConfig.getMerchantName(app));
        // The cached token equals the termOperId "01" sent in the init message.
        assertEquals("01", PaymentConfig.tokenCache);
        assertTrue(BillPayment.isInit());
        assertTrue(PaymentConfig.isFlagAt2Off());
        assertEquals(100, PaymentConfig.scanPollingInterval);
        // The merchant's switched-off scan payments end in the SDK's own code
        BLScanBSCConsumeMsg scan = new BLScanBSCConsumeMsg();
        scan.orderId = "BSC901";
        scan.amt = "100";
        scan.authCode = "280000000000000009";
        // No idling is needed, because the refusal with SDK_CLIENT_1041 is given before anything
        // reaches the gateway.
        assertEquals(ResultCode.SDK_CLIENT_1041.getCode(), pay(activity, scan).code());
    }

    @Test
    public void aResponseNotSignedByTheCertifiedGatewayEndsInE10006() throws Exception {
        gateway.stop();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A gateway signing with a newly generated RSA key cannot match the key the SDK checks
        // against.
        gateway = new standin.gateway.PaymentGateway(generator.generateKeyPair().getPrivate());
        System.setProperty("sdk.serviceUrl", gateway.start());
        // The environment is set to development again so the SDK uses this new gateway's URL.
        SdkConfig.setEnvironment(SdkConfig.Environment.ENV_TYPE_DEVELOPMENT);
        gateway.addTerminal(gateway.addMerchant("M0001", "1", "m"), "T0001", "SN0001");
        Result result = init("SN0001");
        assertEquals("failed", result.kind);
        assertEquals("SDK_HTTP_E10006", result.code());
        // After a signature failure, the SDK stays not ready.
        assertFalse(PaymentConfig.sdkReady);
    }

    @Test
    public void anUnknownTerminalGetsTheGatewaysRefusal() throws Exception {
        // SN9999 was never registered, so the gateway's own refusal code SDK_0001 comes back.
        Result result = init("SN9999");
        assertEquals("failed", result.kind);
        assertEquals("SDK_0001", result.code());
    }

    @Test
    public void callsBeforeInitEndIn1002() throws Exception {
        Result settle = new Result();
        PaymentFacade.getInstance().settle(app, settle);
        Result params = new Result();
        PaymentFacade.getInstance().updatePaymentParams(app, params);
        // Both refusals arrive with no looper idling, so they are given before any request is
        // made.
        assertEquals(ResultCode.SDK_CLIENT_1002.getCode(), settle.code());
        assertEquals(ResultCode.SDK_CLIENT_1002.getCode(), params.code());
    }

    @Test
    public void errorCodeDictionaryOverridesTheSdksMessages() throws Exception {
        // The override is stored before login so the dictionary query returns it.
        gateway.putErrorMessage("SDK_CLIENT_1041", "本商户未开通扫码");
        login();
        Result result = new Result();
        PaymentFacade.getInstance().queryErrorCodes(app, result);
        idleUntil(result::done);
        assertEquals("SDK_00", result.code());
        assertEquals("本商户未开通扫码", ResultCode.SDK_CLIENT_1041.getMessage());
    }

    @Test
    public void parameterRefreshAppliesTheMerchantsNewParameters() throws Exception {
        login();
        // These parameters change after login, so only the refresh can deliver them.
        merchant.params.put("CSB_WAIT_TIMEOUT", "5000");
        merchant.params.put("UI_QR_CODE_PAYMENT", "1");
        Result result = new Result();
        PaymentFacade.getInstance().updatePaymentParams(app, result);
        idleUntil(result::done);
        assertEquals("success", result.kind);
        // The host sees the UI switches; the tunables only go to PaymentConfig
        assertEquals("1", result.data().getJSONObject("sPosParams").getString("UI_QR_CODE_PAYMENT"));
        // CSB_WAIT_TIMEOUT is left out of sPosParams and shows up only in
        // PaymentConfig.csbWaitTimeout.
        assertFalse(result.data().getJSONObject("sPosParams").has("CSB_WAIT_TIMEOUT"));
        assertEquals(5000, PaymentConfig.csbWaitTimeout);
    }

    @Test
    public void feedbackIsRefusedWhileItsSwitchIsOff() throws Exception {
        // The switch is set before login so the init parameters already carry it as off.
        merchant.params.put("TRANS_FEEDBACK_CONFIRM", "0");
        login();
        BLTransFeedBackMsg msg = new BLTransFeedBackMsg();
        msg.orderType = "1";
        msg.origTxnType = "PUR";
        msg.originalIdTxn = "1";
        Result result = new Result();
        PaymentFacade.getInstance().sendTransFeedBack(app, msg, result);
        assertEquals(ResultCode.SDK_CLIENT_1052.getCode(), result.code());
        // Besides the refusal code, the gateway received no feedback at all.
        assertTrue(gateway.feedbacks().isEmpty());
    }

    @Test
    public void anExpiredSessionEndsInE10007AndTheSdkMustInitAgain() throws Exception {
        login();
        // Expiring every token makes the next call fail its session check.
        gateway.expireTokens();
        Result result = new Result();
        PaymentFacade.getInstance().settle(app, result);
        idleUntil(result::done);
        assertEquals("SDK_HTTP_E10007", result.code());
        assertFalse(PaymentConfig.sdkReady);
        // The expired session also clears the stored merchant id to an empty string, so init must
        // run again.
        assertEquals("", PaymentConfig.getMerchantId(app));
    }

    @Test
    public void messagesAreCheckedBeforeAnythingIsSent() throws Exception {
        login();
        BLScanCSBConsumeMsg foreign = new BLScanCSBConsumeMsg();
        foreign.orderId = "F1";
        foreign.amt = "100";
        foreign.payType = "ALIPAYCSB";
        foreign.cur = "HKD";
        foreign.idCardNo = "110101199003070000";
        Activity activity = Robolectric.setupActivity(Activity.class);
        Result badId = pay(activity, foreign);
        // The refusal comes back at once, and its message names the failing field.
        assertEquals(ResultCode.SDK_CLIENT_1003.getCode(), badId.code());
        assertTrue(badId.json.getString("msg").contains("idCardNo"));
        foreign.idCardNo = "110101199003070011";
        // With the other id number, validateData returns false for the same message.
        assertFalse(PaymentFacade.getInstance().validateData(foreign, new Result()));

        BLQueryTransRecordMsg record = new BLQueryTransRecordMsg();
        record.startTime = "20260101000000";
        record.endTime = "20260301000000";
        record.pageIndex = "1";
        record.pageSize = "10";
        Result tooLong = new Result();
        PaymentFacade.getInstance().queryTransRecord(app, record, tooLong);
        // The query is refused for the span between startTime and endTime, and the message names
        // both fields.
        assertTrue(tooLong.json.getString("msg").contains("startTime/endTime"));

        // "100" passed earlier while "1.5" is refused, and the message names amt.
        foreign.amt = "1.5";
        Result badAmount = pay(activity, foreign);
        assertTrue(badAmount.json.getString("msg").contains("amt"));
    }
}
