package app.payment;

import com.dalvonor.smartpos.sdk.api.BillPayment;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentMsg;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;

import app.merchant.info.MerchantInfoManager;

import base.core.BaseActivity;

public final class PaymentLauncher {

	public static final PaymentLauncher instance = new PaymentLauncher();

	/**
	 * Starts the payment at once when the SDK is initialized. Otherwise it fetches merchant info
	 * first, and InitPaymentAction initializes the SDK and then starts the payment.
	 */
	public static <T extends BLPaymentMsg> void startPayment(
			BaseActivity activity,
			BLPaymentRequest<T> request, BillPaymentCallback back) {

		if (BillPayment.isInit()) {
			BillPayment.startPayment(activity, request, back);
		} else {
			init(activity, new InitPaymentAction(activity, request, back));
		}
	}

	/** Makes the SDK call at once when the SDK is initialized, else once InitPaymentAction has initialized it. */
	public static void callAfterInit(BaseActivity activity, Runnable call) {
		if (BillPayment.isInit()) {
			call.run();
		} else {
			init(activity, new InitPaymentAction(activity, call));
		}
	}

	private static void init(BaseActivity activity, InitPaymentAction action) {
		// Avoids opening a second loading dialog over one already shown.
		if (!activity.isLoadingShowing()) {
			activity.showLoading("初始化sdk中...");
		}
		// The SDK needs the merchant info before it can be initialized
		MerchantInfoManager.Companion.getLazyInstance().fetchMerchantInfo(false, action);
	}


}
