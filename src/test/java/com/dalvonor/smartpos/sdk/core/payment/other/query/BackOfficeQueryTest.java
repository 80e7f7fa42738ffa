/*
 * Exercises the back-office calls of PaymentFacade (order and detail queries, trade records,
 * receipts, signatures, exchange rates, settlement and feedback) against the test gateway. Before
 * each test one scanned consume, BSC201 for 2000, is paid and its own feedback awaited, so every
 * query has exactly one order to find. Each call is started, then the main looper idles until its
 * Result is done before anything is asserted.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalvonor.smartpos.sdk.api.model.BLAutographQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLExchangeRateQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLOQSOrderQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLQueryTransDetailsMsg;
import com.dalvonor.smartpos.sdk.api.model.BLQueryTransRecordMsg;
import com.dalvonor.smartpos.sdk.api.model.BLReceiptQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanSettleConfirmMsg;
import com.dalvonor.smartpos.sdk.api.model.BLTransFeedBackMsg;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.payment.GatewayTestBase;
import com.dalvonor.smartpos.sdk.core.payment.PaymentFacade;
import com.dalvonor.smartpos.sdk.core.payment.TerminalUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.gateway.PaymentGateway;

/** The back-office queries, settlement and feedback, run as PaymentFacade runs them. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeQueryTest extends GatewayTestBase {

    /**
     * The gateway's record of BSC201, whose idTxn and idTxnCtrl the queries look it up by.
     */
    private PaymentGateway.Order order;

    @Before
    public void payOneOrder() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        login();
        // The payer code must be known to the gateway before the scanned consume uses it.
        gateway.addPayerCode("283");
        assertEquals("SDK_00", scannedConsume(activity, "BSC201", "2000", "283").code());
        order = gateway.order("BSC201");
        // the consume's own feedback, sent after its result
        idleUntil(() -> gateway.feedbacks().size() == 1);
    }

    /**
     * Starts a facade call and idles until its callback has filled the result.
     */
    private Result run(Runnable task, Result result) throws InterruptedException {
        task.run();
        idleUntil(result::done);
        return result;
    }

    @Test
    public void orderQueriesAnswerFromTheGatewaysOrders() throws Exception {
        BLOQSOrderQueryMsg oqs = new BLOQSOrderQueryMsg();
        oqs.orderId = "BSC201";
        Result oqsResult = new Result();
        run(() -> PaymentFacade.getInstance().queryOqsOrder(app, oqs, oqsResult), oqsResult);
        assertEquals("SDK_00", oqsResult.code());
        // The order query reports the gateway's own status for the paid order.
        assertEquals(PaymentGateway.PAID, oqsResult.data().getString("orderStatus"));

        BLQueryTransDetailsMsg details = new BLQueryTransDetailsMsg();
        details.transType = "2";
        details.refId = order.idTxnCtrl;
        Result detailsResult = new Result();
        run(() -> PaymentFacade.getInstance().queryTransDetails(app, details, detailsResult), detailsResult);
        assertEquals("SDK_00", detailsResult.code());
        assertEquals("2000", detailsResult.data().getString("amt"));

        BLQueryTransRecordMsg record = new BLQueryTransRecordMsg();
        // The record window spans today from 000000 to 235959, so the consume made in the setup
        // falls inside it and total is 1.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        record.startTime = today + "000000";
        record.endTime = today + "235959";
        record.pageIndex = "1";
        record.pageSize = "10";
        Result recordResult = new Result();
        run(() -> PaymentFacade.getInstance().queryTransRecord(app, record, recordResult), recordResult);
        assertEquals("1", recordResult.data().getString("total"));
        assertEquals("BSC201", recordResult.data().getJSONArray("orders").getJSONObject(0).getString("orderId"));

        BLReceiptQueryMsg receipt = new BLReceiptQueryMsg();
        receipt.idTxnCtrl = order.idTxnCtrl;
        Result receiptResult = new Result();
        run(() -> PaymentFacade.getInstance().queryReceipt(app, receipt, receiptResult), receiptResult);
        assertEquals("SDK_00", receiptResult.code());

        BLAutographQueryMsg autograph = new BLAutographQueryMsg();
        // An orderId with no signature stored: the gateway answers failed with code 25.
        autograph.orderId = "NONE";
        Result autographResult = new Result();
        run(() -> PaymentFacade.getInstance().queryAutograph(app, autograph, autographResult), autographResult);
        assertEquals("failed", autographResult.kind);
        assertEquals("25", autographResult.code());

        BLScanSettleConfirmMsg confirm = new BLScanSettleConfirmMsg();
        confirm.idTxnCtrl = order.idTxnCtrl;
        Result confirmResult = new Result();
        run(() -> PaymentFacade.getInstance().confirmScanSettle(app, confirm, confirmResult), confirmResult);
        assertEquals("SDK_00", confirmResult.code());
        // Confirming settlement marks the gateway's order as confirmed.
        assertTrue(order.settleConfirmed);
    }

    @Test
    public void exchangeRateQueryConvertsTheForeignAmount() throws Exception {
        // With 0.92 set for HKD, 1000 converts to 1000 × 0.92 = 920.
        gateway.putRate("HKD", "0.92");
        BLExchangeRateQueryMsg rate = new BLExchangeRateQueryMsg();
        rate.cur = "HKD";
        rate.foreignAmt = "1000";
        Result result = new Result();
        run(() -> PaymentFacade.getInstance().queryExchangeRate(app, rate, result), result);
        assertEquals("SDK_00", result.code());
        assertEquals("920", result.data().getString("amt"));
    }

    @Test
    public void settlementTotalsTheBatchAndStartsTheNext() throws Exception {
        // The batch number is read before settling: the settled order must carry it, and the
        // terminal must move to a different one after.
        String batch = TerminalUtils.getBatchNo(app);
        Result result = new Result();
        PaymentFacade.getInstance().settle(app, result);
        idleUntil(result::done);
        assertEquals("SDK_00", result.code());
        JSONObject data = result.data();
        // One consume of 2000 in the batch gives count 1 and total 2000.
        assertEquals("1", data.getString("totalCount"));
        assertEquals("2000", data.getString("totalAmt"));
        assertEquals(batch, order.settleBatchNo);
        assertTrue(!batch.equals(TerminalUtils.getBatchNo(app)));
    }

    @Test
    public void feedbackReachesTheGateway() throws Exception {
        BLTransFeedBackMsg msg = new BLTransFeedBackMsg();
        msg.orderType = "1";
        msg.origTxnType = "PUR";
        msg.originalIdTxn = order.idTxn;
        msg.idTxnCtrl = order.idTxnCtrl;
        // The count already includes the consume's own feedback awaited in the setup, so exactly
        // one more must arrive.
        int before = gateway.feedbacks().size();
        Result result = new Result();
        PaymentFacade.getInstance().sendTransFeedBack(app, msg, result);
        idleUntil(result::done);
        assertEquals("SDK_00", result.code());
        assertEquals(before + 1, gateway.feedbacks().size());
        assertEquals(ResultCode.SDK_00.getCode(), result.code());
    }
}
