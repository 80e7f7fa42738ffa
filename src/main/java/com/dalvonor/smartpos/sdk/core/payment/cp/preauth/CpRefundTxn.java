/*
 * Builds the card-present refund for a BaseCpManager flow: it turns the CPRefundMsg and the card
 * data that was read into an encrypted ReqCPRefundMsg, and it builds any follow-up status query
 * and the JSON result handed back. buildConsumeRequest wraps buildRefundMsg's output in a
 * BLRequest that carries the session token. buildRefundMsg also saves the trace number in
 * lastTraceNo, and buildQueryMsg uses that value when the server gave nothing to identify the
 * refund. Both buildConsumeRequest and buildResponseObject cast paymentMsg to CPRefundMsg, so a
 * refund must be started with that message type.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.preauth;

import android.content.Context;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.smartpos.sdk.basic.util.ByteArrayUtils;
import com.dalvonor.smartpos.sdk.basic.util.RsaUtils2;
import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.base.model.response.TxnType;
import com.dalvonor.smartpos.sdk.core.base.model.types.CardReadMode;
import com.dalvonor.smartpos.sdk.core.base.model.types.KeyboardType;
import com.dalvonor.smartpos.sdk.core.base.model.types.PinFreeType;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.TerminalUtils;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.PayUtils;
import com.dalvonor.smartpos.sdk.core.payment.cp.manager.BaseCpManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.manager.CpCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPRefundMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CpPaymentMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqCPQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqCPRefundMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPBasicMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPRefundMsg;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions"})
public class CpRefundTxn extends BaseCpManager {
	public CpRefundTxn(Context ctx, CpPaymentMsg paymentMsg, TradeType tradeType, CpCallback callback) {
		super(ctx, paymentMsg, tradeType, callback);
	}

	// The amount and card number are RSA-encrypted through RsaUtils2 and everything else is copied
	// as plain text. When cardInfo is null, an empty card number is still encrypted into
	// bankAcctId, while expiry, sequence number, tracks and entry mode are left unset.
	private ReqCPRefundMsg buildRefundMsg(CardInfo cardInfo, CPRefundMsg paymentMsg) {
		ReqCPRefundMsg refundMsg = new ReqCPRefundMsg();

		refundMsg.orderId = paymentMsg.orderId;
		refundMsg.parentOrderId = paymentMsg.parentOrderId;
		refundMsg.terminalOperId = paymentMsg.terminalOperId;
		refundMsg.merchName = paymentMsg.merchName;
		refundMsg.amt = RsaUtils2.encryptByPrivateKey(paymentMsg.amt);
		refundMsg.cur = "CNY";
		refundMsg.payerIp = PayUtils.getLocalIpAddress();
		refundMsg.bankAcctId = RsaUtils2.encryptByPrivateKey(cardInfo != null ? cardInfo.cardNo : "");
		refundMsg.extTxnType = ExtTxnTypeProvider.getExtTxnType();
		if (cardInfo != null) {
			refundMsg.expiredDate = cardInfo.cardExpDate;
			refundMsg.seriNo = cardInfo.icCardSeqNumber;

			refundMsg.track2 = cardInfo.track2Data;
			refundMsg.track3 = cardInfo.track3Data;
		}

		refundMsg.serviceConditionCode = "14";
		refundMsg.originalIdTxn = paymentMsg.originalIdTxn;
		// pinInfo comes from the manager, and a null or empty block is sent as "". The same pin
		// value later picks each card type's entry mode, so the PIN has to be captured before this
		// method runs.
		String pin = encodePinBlock(pinInfo);
		refundMsg.pin = TextUtils.isEmpty(pin) ? "" : pin;
		refundMsg.pwFreeFlag = PinFreeType.NO_FREE.getCode();
		refundMsg.pinMode = KeyboardType.POS.getCode();
		if (deviceInfo != null) {
			refundMsg.devSn = deviceInfo.deviceSN;
		}
		refundMsg.termBatchNo = TerminalUtils.getBatchNo(context);
		// The trace number is also kept in lastTraceNo. buildQueryMsg falls back to it when no
		// server response identifies this refund.
		lastTraceNo = refundMsg.termTraceNo = TerminalUtils.nextTraceNo(context);
		refundMsg.termInvoiceNo = TerminalUtils.nextInvoiceNo(context);
		refundMsg.txnEntryMode = "1";

		// This block reads the field this.cardInfo rather than the parameter. buildConsumeRequest
		// passes that same field in, so on that path the two are one object.
		if (this.cardInfo != null) {
			refundMsg.deviceType = this.cardInfo.deviceType;
			refundMsg.encryFactor = this.cardInfo.encryFactor;
			refundMsg.encrySN = this.cardInfo.encrySN;
			refundMsg.appVersion = this.cardInfo.appVersion;
		}

		// Only magnetic, IC and RF cards set an entry mode. Any other card type leaves
		// serviceEntryMode and the IC fields empty. For example, an IC card with an empty pin gets
		// CardReadMode.IC, and the same card with a PIN gets IC_PWD.
		if (cardInfo != null) {
			if (cardInfo.cardType == CardType.MAGNETIC_CARD) { // 磁条卡
				refundMsg.serviceEntryMode = TextUtils.isEmpty(pin) ? CardReadMode.MAGNETIC.getCode() :
						CardReadMode.MAGNETIC_PWD.getCode();
			} else if (cardInfo.cardType == CardType.IC_CARD) { // 插卡
				refundMsg.serviceEntryMode = TextUtils.isEmpty(pin) ? CardReadMode.IC.getCode() :
						CardReadMode.IC_PWD.getCode();
				refundMsg.icCondCode = "0";
				refundMsg.termReadCapability = "5";
				// A missing tag-55 blob is replaced by an empty byte array, so toHex always gets a
				// non-null input.
				refundMsg.icTransData = ByteArrayUtils.toHex(cardInfo.icTag55Data == null ? "".getBytes() : cardInfo.icTag55Data);
			} else if (cardInfo.cardType == CardType.RF_CARD) { // 闪付
				refundMsg.serviceEntryMode = TextUtils.isEmpty(pin) ? CardReadMode.RF.getCode() :
						CardReadMode.RF_PWD.getCode();
				refundMsg.icCondCode = "0";
				refundMsg.termReadCapability = "6";
				refundMsg.icTransData = ByteArrayUtils.toHex(cardInfo.icTag55Data == null ? "".getBytes() : cardInfo.icTag55Data);
			}
		}

		return refundMsg;
	}

	@Override
	public JSONObject buildResponseObject(BLResponse response) {
		JSONObject jsonObject = new JSONObject();

		String idTxn = "";
		String idTxnCtrl = "";
		if (paymentMsg == null) {
			return jsonObject;
		}
		// Either the refund reply or a later status-query reply can supply the ids. Any other data
		// type leaves both ids empty.
		if (response != null && response.data instanceof ResCPRefundMsg) {
			ResCPRefundMsg resCPRefundMsg = (ResCPRefundMsg) response.data;
			idTxn = resCPRefundMsg.idTxn;
			idTxnCtrl = resCPRefundMsg.idTxnCtrl;
		} else if (response != null && response.data instanceof ResCPQueryMsg) {
			ResCPQueryMsg resCPQueryMsg = (ResCPQueryMsg) response.data;
			idTxn = resCPQueryMsg.idTxn;
			idTxnCtrl = resCPQueryMsg.idTxnCtrl;
		}

		try {
			jsonObject.put("parentOrderId", paymentMsg.parentOrderId);
			jsonObject.put("orderId", paymentMsg.orderId);
			jsonObject.put("merchName", paymentMsg.merchName);
			jsonObject.put("originalIdTxn", ((CPRefundMsg) paymentMsg).originalIdTxn);
			jsonObject.put("amt", paymentMsg.amt);
			if (!TextUtils.isEmpty(paymentMsg.terminalOperId)) {
				jsonObject.put("terminalOperId", paymentMsg.terminalOperId);
			}
			if (!TextUtils.isEmpty(idTxn)) {
				jsonObject.put("idTxn", idTxn);
			}
			if (!TextUtils.isEmpty(idTxnCtrl)) {
				jsonObject.put("idTxnCtrl", idTxnCtrl);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	@Override
	public ReqCPQueryMsg buildQueryMsg(BLResponse response) {
		ReqCPQueryMsg queryMsg = new ReqCPQueryMsg();
		if (deviceInfo != null) {
			queryMsg.devSn = deviceInfo.deviceSN;
		}
		if (response != null && response.data instanceof ResCPBasicMsg) {
			Cat.t("CLIENT_BIZ").d("BaseCpManager--------%s", response.data.toString());
			LogCat.t("CLIENT_BIZ").d("BaseCpManager--------%s", response.data.toString());
			ResCPBasicMsg resCPBasicMsg = (ResCPBasicMsg) response.data;
			String idTxnCtrl = resCPBasicMsg.idTxnCtrl;
			String idTxn = resCPBasicMsg.idTxn;
			if (!TextUtils.isEmpty(idTxnCtrl)) {
				queryMsg.idTxnCtrl = idTxnCtrl;
				// This early return skips the txnTypeCode assignment at the end, so a query made
				// from idTxnCtrl carries no type code.
				return queryMsg;
			} else if (!TextUtils.isEmpty(idTxn)) {
				queryMsg.idTxn = resCPBasicMsg.idTxn;
			} else {
				queryMsg.orderId = resCPBasicMsg.orderId;
				queryMsg.termTraceNo = resCPBasicMsg.termTraceNo;
			}
		} else {
			// No usable response. Falls back to the local orderId and the trace number saved in
			// lastTraceNo by buildRefundMsg.
			Cat.t("CLIENT_BIZ").d("BaseCpManager--------%s", "getQueryMsgBody");
			LogCat.t("CLIENT_BIZ").d("BaseCpManager--------%s", "getQueryMsgBody");
			// paymentMsg is used here with no null check, so this fallback needs a payment message
			// to be present.
			queryMsg.orderId = paymentMsg.orderId;
			queryMsg.termTraceNo = lastTraceNo;
		}
		queryMsg.txnTypeCode = TxnType.T00500.getCode();
		return queryMsg;
	}

	@Override
	public ResultCode getFailureInfo() {
		return ResultCode.SDK_CLIENT_1038;
	}

	@Override
	public ResultCode getQueryErrorInfo() {
		return ResultCode.SDK_CLIENT_1034;
	}

	@Override
	public BLRequest<? extends BaseModel> buildConsumeRequest() {
		BLRequest<ReqCPRefundMsg> refundRequest = new BLRequest<>();

		refundRequest.version = BizType.CP_CANCEL.getTypeVersion();
		refundRequest.bizType = BizType.CP_CANCEL.getValue();
		refundRequest.token = PaymentConfig.getToken(context);
		refundRequest.data = buildRefundMsg(cardInfo, (CPRefundMsg) paymentMsg);

		return refundRequest;
	}

	@Override
	public Class<? extends BaseModel> getResponseClass() {
		return ResCPRefundMsg.class;
	}
}
