package com.dalvonor.smartpos.sdk.core.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Merchant init and the PaymentSdk calls against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest extends GatewayTestBase {

    @Test
    public void initLogsTheTerminalInAndKeepsItsMerchant() throws Exception {
        merchant.funcSwitch = "110111";
        Result result = init("SN0001");
        assertEquals("success", result.kind);
        assertEquals("SDK_00", result.code());
        assertEquals("M0001", result.data().getString("merchantId"));
        assertEquals("测试商户", PaymentConfig.getMerchantName(app));
        assertEquals("01", PaymentConfig.tokenCache);
        assertTrue(PaymentConfig.sdkNotReady);
        assertTrue(PaymentConfig.isFlagAt2Off());
        assertEquals(100, PaymentConfig.scanPollingInterval);
    }
}
