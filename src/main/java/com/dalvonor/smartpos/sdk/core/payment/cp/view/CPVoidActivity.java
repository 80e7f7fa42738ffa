/*
 * Runs a card-present void on an external reader. start passes a void message and callback key,
 * onCreate builds a VoidTransaction presenter plus a main-looper handler, and inherited reader
 * callbacks move from Bluetooth search through device connection and card reading to card and PIN
 * capture. A missing PIN opens a signature screen, whose result VoidHandler relays either to
 * presenter.execute or to a SDK_CLIENT_1005 cancel. Reader and device errors appear as a toast of
 * the exception's resMsg, and navigation depends on the shared bizState.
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
import com.dalvonor.smartpos.sdk.core.payment.cp.release.ReleaseCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.BluetoothState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.CpBizState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.pay.VoidTransaction;

import java.lang.ref.SoftReference;

public class CPVoidActivity extends ReadCardActivity {

	/**
	 * Holds the activity only softly, and returns without acting once the referent has been
	 * cleared.
	 */
	public static class VoidHandler extends Handler {
		private final SoftReference<CPVoidActivity> activityRef;

		public VoidHandler(Looper mainLooper, CPVoidActivity activity) {
			super(mainLooper);
			activityRef = new SoftReference<CPVoidActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CPVoidActivity activity = activityRef.get();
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
	 * The extras written here are read under the same keys in initData.
	 */
	public static void start(Activity activity, CPVoidMsg msg, long callbackKey) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("INTENT_KEY_MSG", msg);
		bundle.putLong("INTENT_KEY_CALLBACK_KEY", callbackKey);
		Intent intent = new Intent(activity, CPVoidActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Submits with the device, card and PIN fields filled in by ReadCardActivity, where a null
	 * signatureData means PIN-verified. It is a no-op when initData created no presenter.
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
	 * Missing extras leave voidMsg and presenter null, which silently disables every presenter
	 * call. The handler is still built, so signature results can always be posted.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			voidMsg = bundle.getParcelable("INTENT_KEY_MSG");
			long callbackKey = bundle.getLong("INTENT_KEY_CALLBACK_KEY");
			presenter = new VoidTransaction(this, voidMsg, callbackKey);
		}
		signatureHandler = new VoidHandler(MainThreadHandler.getMainLooperFrom(this), this);
	}

	private void initViews() {
	}

	/**
	 * Reports the same SDK_CLIENT_1005 code that backing out of a non-trade state uses.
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
		showToast3(me.resMsg);
	}

	@Override
	public void onDeviceInfo(DeviceInfoData deviceInfoData) {
		super.onDeviceInfo(deviceInfoData);
		dismissLoading();
		if (voidMsg != null && presenter != null) {
			startReadCard(voidMsg.amt, presenter.getTxnType());
		}
	}

	@Override
	public void onBill(DeviceInfo2 device) {
		super.onBill(device);
		showLoading((String.format(getResources().getString(R.string.bill99_dialog_loading_connecting), new Object[] { device.name })));
		setBizState(CpBizState.CP_BIZ_CONNECT_DEVICE);
		if (presenter != null)
			presenter.initWithParams(device, this);
	}

	@Override
	public void onBluetoothStateChanged(BluetoothState bs) {
		switch (bizState) {
		case CP_BIZ_NONE:
			switch (bs) {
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
		showToast3(me.resMsg);
	}

	@Override
	public void onNavigateBack() {
		super.onNavigateBack();
		// While trading, back only logs. In any other state it cancels the void with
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
		// The search and connect states restart the device search. The read, PIN and signing
		// states stop the reader, drop the device connection, set bizState to CP_BIZ_NONE and
		// return to search. There is no default, so other states are ignored.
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
				presenter.disconnectDevice((ReleaseCallback) null);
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
		// Handles only request 200. RESULT_OK sends message 200 with the INTENT_SIGNATURE_BITMAP
		// bytes, RESULT_CANCELED sends 201, and other results return early. Dispatching through
		// the handler runs the follow-up on the main looper.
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

	private CPVoidActivity.VoidHandler signatureHandler;
	private VoidTransaction presenter;
	private CPVoidMsg voidMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initViews();
	}

}
