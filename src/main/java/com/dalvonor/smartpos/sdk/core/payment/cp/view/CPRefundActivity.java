/*
 * Runs a card-present refund on an external reader. start packs a refund message and callback key
 * into the intent, onCreate turns them into a RefundTransaction presenter, and reader callbacks
 * inherited from ReadCardActivity move from Bluetooth search to connection (onBill), card reading
 * (onDeviceInfo) and card and PIN capture. Without a PIN, a signature screen is launched for
 * result, and its outcome is posted through RefundHandler, which either submits through
 * presenter.execute or cancels with SDK_CLIENT_1005. Back and left-button handling branch on the
 * shared bizState.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.util.MainThreadHandler;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.BluetoothState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.CpBizState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPRefundMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.pay.RefundTransaction;

import java.lang.ref.SoftReference;

public class CPRefundActivity extends ReadCardActivity {

	/**
	 * Keeps the activity only through a SoftReference, and a message that arrives after the
	 * reference is cleared is dropped.
	 */
	public static class RefundHandler extends Handler {
		private final SoftReference<CPRefundActivity> activityRef;

		public RefundHandler(Looper mainLooper, CPRefundActivity activity) {
			super(mainLooper);
			activityRef = new SoftReference<CPRefundActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CPRefundActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			obtainMessage();
			super.handleMessage(msg);
			// 200 carries the signature bytes, 201 means signing was cancelled
			switch (msg.what) {
			case 200:
				byte[] msgContent = (byte[]) msg.obj;
				activity.onSignatureCaptured(msgContent);
				break;
			case 201:
				activity.cancelTransaction();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The two extra keys must match the ones initData reads back.
	 */
	public static void start(Activity activity, CPRefundMsg msg, long callbackKey) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("INTENT_KEY_MSG", msg);
		bundle.putLong("INTENT_KEY_CALLBACK_KEY", callbackKey);
		Intent intent = new Intent(activity, CPRefundActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Passes the deviceInfo, cardInfo and pinInfo fields set by ReadCardActivity, and
	 * signatureData is null on the PIN path. With no presenter, nothing is sent.
	 */
	private void sendSignature(byte[] signatureData) {
		if (presenter != null) {
			presenter.execute(deviceInfo, cardInfo, pinInfo, signatureData, this);
		}
	}

	private void onSignatureCaptured(byte[] signatureData) {
		showLoadingDialog();
		sendSignature(signatureData);
	}

	/**
	 * When the intent has no extras, refundMsg and presenter stay null and every presenter call
	 * below is skipped. The handler is created either way, so onActivityResult can always post to
	 * it.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			refundMsg = bundle.getParcelable("INTENT_KEY_MSG");
			long callbackKey = bundle.getLong("INTENT_KEY_CALLBACK_KEY");
			presenter = new RefundTransaction(this, refundMsg, callbackKey);
		}
		signatureHandler = new RefundHandler(MainThreadHandler.getMainLooperFrom(this), this);
	}

	private void initViews() {
	}

	/**
	 * Uses SDK_CLIENT_1005, the same result code reported when the user backs out outside the
	 * trade state.
	 */
	private void cancelTransaction() {
		if (presenter != null)
			presenter.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
	}

	@Override
	public void onCardAndPinRead(CardInfo cardInfo, PinInfo pinInfo, boolean hasPin) {
		super.onCardAndPinRead(cardInfo, pinInfo, hasPin);
		if (!hasPin) {
			Intent intent = new Intent(this, CpSignatureActivity.class);
			startActivityForResult(intent, 200);
		} else {
			showLoadingDialog();
			sendSignature(null);
		}
	}

	@Override
	public void onError(MPOSException me) {
		super.onError(me);
		dismissLoading();
		if (searchFragment != null) {
			searchFragment.showConnectFailed();
		}
	}

	@Override
	public void onDeviceInfo(DeviceInfoData deviceInfoData) {
		super.onDeviceInfo(deviceInfoData);
		dismissLoading();
		if (refundMsg != null && presenter != null) {
			startReadCard(refundMsg.amt, presenter.getTxnType());
		}
	}

	@Override
	public void onBill(DeviceInfo2 device) {
		super.onBill(device);
		showLoading(String.format(getResources().getString(R.string.bill99_dialog_loading_connecting), new Object[] { device.name }));
		setBizState(CpBizState.CP_BIZ_CONNECT_DEVICE);
		if (presenter != null)
			presenter.initWithParams(device, this);
	}

	@Override
	public void onBluetoothStateChanged(BluetoothState bluetoothState) {
		switch (bizState) {
		case CP_BIZ_NONE:
			switch (bluetoothState) {
			case BLUETOOTH_STATE_OFF:
				showToast(R.string.bill99_open_bluetooth_fail_tip);
				break;
			case BLUETOOTH_STATE_ON:
				enableSearchFragment();
				break;
			default:
				break;
			}
			break;
		case CP_BIZ_SEARCH_DEVICE:
			setTitleText(R.string.bill99_select_pos);
			break;
		case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
			setTitleText(R.string.bill99_connect_pos);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDeviceError(MPOSException me) {
		super.onDeviceError(me);
		dismissLoading();
		if (searchFragment != null) {
			searchFragment.showConnectFailed();
		}
	}

	@Override
	public void onNavigateBack() {
		super.onNavigateBack();
		// Back is ignored, apart from logging, while trading. Otherwise it ends the refund with
		// SDK_CLIENT_1005.
		if (bizState == CpBizState.CP_BIZ_TRADE) {
			Cat.t("CLIENT_BIZ").i("back key is disable");
			LogCat.t("CLIENT_BIZ").i("back key is disable");
		} else if (presenter != null) {
			presenter.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
		}
	}

	@Override
	public void onLeftButtonClick() {
		super.onLeftButtonClick();
		// Before a card is read, the press rescans for devices. Once reading, PIN entry or signing
		// has begun, it stops the reader, disconnects, resets bizState to CP_BIZ_NONE and shows
		// device search again. Any other state, including CP_BIZ_TRADE, does nothing, since there
		// is no default branch.
		switch (bizState) {
		case CP_BIZ_NONE:
		case CP_BIZ_SEARCH_DEVICE:
		case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
		case CP_BIZ_CONNECT_DEVICE:
			if (searchFragment != null) {
				searchFragment.startSearch(false);
			}
			break;
		case CP_BIZ_READ_CARD:
		case CP_BIZ_INPUT_PIN:
		case CP_BIZ_SIGN_UP:
			if (readCardFragment != null) {
				readCardFragment.stopReader();
			}
			if (presenter != null) {
				presenter.disconnectDevice(null);
			}
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_SEARCH_DEVICE");
			Cat.t("CLIENT_BIZ").i("onBackEvent currentFragment is:" + (fragment == null ? "NULL" : "NOT NULL"));
			LogCat.t("CLIENT_BIZ").i("onBackEvent currentFragment is:" + (fragment != null ? "NOT NULL" : "NULL"));
			bizState = CpBizState.CP_BIZ_NONE;
			showSearchFragment(false);
			break;
		}
	}

	@Override
	public void onNotify(String message) {
		super.onNotify(message);
		if (presenter != null)
			presenter.showMessageOnView(message, this);
	}

	@Override
	public void onTitle(String title) {
		if (presenter != null)
			presenter.showAlertOnView(title, this);
	}

	@Override
	public void onSubtitle(String subtitle) {
		if (presenter != null)
			presenter.showMessageOnView(subtitle, this);
	}

	@Override
	public void onDone() {
		super.onDone();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the signature request is handled. RESULT_OK becomes message 200 carrying the bytes
		// stored under INTENT_SIGNATURE_BITMAP, RESULT_CANCELED becomes 201, and any other result
		// is ignored. The handler then processes the message on the main looper.
		if (requestCode == 200) {
			Message msg = null;
			if (resultCode == RESULT_OK) {
				msg = new Message();
				msg.what = 200;
				msg.obj = data.getByteArrayExtra("INTENT_SIGNATURE_BITMAP");
			} else if (resultCode == RESULT_CANCELED) {
				msg = new Message();
				msg.what = 201;
			} else {
				return;
			}
			signatureHandler.sendMessage(msg);
		}
	}

	private CPRefundActivity.RefundHandler signatureHandler;
	private RefundTransaction presenter;
	private CPRefundMsg refundMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initViews();
	}

}
