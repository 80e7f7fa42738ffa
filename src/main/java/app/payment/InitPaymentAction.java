/*
 * Receives the merchant info LiveData from the merchant-info fetch as a Kotlin Function1 and
 * checks that it holds a non-empty code and terminal id. If it does, the payment SDK is
 * initialized with those two values, and the stored call runs once init succeeds. If a check
 * fails, the loading dialog is hidden and an error toast names the first missing part. The stored
 * call is either startPayment with the request and callback given to the first constructor, or any
 * Runnable given to the second. PaymentLauncher builds one per init and hands it to
 * fetchMerchantInfo.
 */
package app.payment;

import androidx.lifecycle.MutableLiveData;

import com.dalvonor.smartpos.sdk.api.BillPayment;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.api.model.BLInitMsg;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;
import com.google.gson.Gson;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.sdkmpos.entity.MposResult;


import base.core.BaseActivity;
import base.util.ToastUtil;
import base.util.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Initializes the payment SDK with the merchant's code and terminal id, then starts the payment
 * (or makes the caller's own SDK call).
 */
public final class InitPaymentAction extends Lambda implements Function1 {

	public final BaseActivity activity;
	public final BLPaymentRequest request;
	public final BillPaymentCallback callback;
	/** The SDK call made once the init succeeds. */
	public final Runnable call;

	/**
	 * One combined check first hides the loading dialog once for every bad case; the nested checks
	 * then pick the toast in a fixed order: null info, then empty code, then empty terminal id.
	 * For example, code "" with terminal id "T1" shows the code message.
	 */
	public final void checkMerchantInfo(MutableLiveData<MerchantInfo> it) {
		if ((it.getValue() == null) || it.getValue().getCode() == null ||
				it.getValue().getCode().length() == 0 || it.getValue().getTerminalId() == null || it.getValue().getTerminalId().length() == 0) {
			activity.hideLoading();
			if (it.getValue() == null) {
				ToastUtil.showError("商户信息异常");
				return;
			}
			if (it.getValue().getCode() == null || it.getValue().getCode().length() == 0) {
				ToastUtil.showError("商户信息商户号异常");
				return;
			}
			if (it.getValue().getTerminalId() == null || it.getValue().getTerminalId().length() == 0) {
				ToastUtil.showError("商户信息终端Id异常");
				return;
			}
			return;
		}
		BLInitMsg blInitMsg = new BLInitMsg();
		MerchantInfo f2 = it.getValue();
		blInitMsg.merchantId = f2 != null ? f2.getCode() : null;
		MerchantInfo f3 = it.getValue();
		blInitMsg.terminalId = f3 != null ? f3.getTerminalId() : null;
		// Every outcome hides the loading dialog shown by PaymentLauncher. Only success goes on to
		// the kept call.
		BillPayment.initPayment(this.activity, blInitMsg, new BillPaymentCallback() {
			@Override
			public void onCancel(String response) {
				activity.hideLoading();
				LogUtil.d("=== mpossdk 初始化取消");
			}

			@Override
			public void onFailed(String response) {
				activity.hideLoading();
				// The failure response is parsed as JSON into MposResult; a null result or null
				// message toasts an empty string.
				MposResult result = new Gson().fromJson(response, MposResult.class);
				ToastUtil.show(result != null && result.getMsg() != null ? result.getMsg() : "");
				LogUtil.d("=== mpossdk 初始化失败 " + response);
			}

			@Override
			public void onSuccess(String response) {
				activity.hideLoading();
				LogUtil.d("=== mpossdk 初始化成功 " + response);
				call.run();
			}
		});
	}

	@Override
	public Object invoke(Object t2) {
		// The argument is cast unchecked, so anything but a MutableLiveData throws
		// ClassCastException; the result is always Unit.
		checkMerchantInfo((MutableLiveData) t2);
		return Unit.INSTANCE;
	}

	public InitPaymentAction(BaseActivity baseActivity, BLPaymentRequest request, BillPaymentCallback back) {
		// Arity 1 for the Kotlin Lambda base, matching Function1.
		super(1);
		this.activity = baseActivity;
		this.request = request;
		this.callback = back;
		// The arguments are captured so startPayment runs only after a successful init.
		this.call = () -> BillPayment.startPayment(baseActivity, request, back);
	}

	/**
	 * request and callback stay null here; only call is used.
	 */
	public InitPaymentAction(BaseActivity baseActivity, Runnable call) {
		super(1);
		this.activity = baseActivity;
		this.request = null;
		this.callback = null;
		this.call = call;
	}
}
