/*
 * Adapts a card-terminal SDK to the DeviceController interface through one shared SdkManager,
 * created when the class loads. connectDevice opens and connects that manager, and every other
 * call fetches a module (card reader, EMV, swiper, PIN input, QPBOC) from its current device.
 * readCard formats the amount and calls startTransfer, which blocks on an EventHolder until the
 * card reader reports, then dispatches to a TransferListener by the kind of card detected. The
 * listener built in readCard turns swipe, IC and contactless results into a CardInfo through
 * dealCardInfo. init must run first, because the Context it stores is handed to the SDK when
 * opening the device and when initialising the EMV module.
 */
package com.dalvonor.mpos.porting.newland.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.DeviceController;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.mpos.porting.PortingResCode;
import com.dalvonor.mpos.porting.ReadCardListener;

import mpos.sdk.connection.config.DeviceConfig;
import pos.device.DeviceInfo2;
import pos.device.DeviceResult;
import pos.device.DeviceType;
import pos.device.result.Outcome;
import pos.device.result.ResultCallback;
import pos.device.card.CardReadResult;
import pos.device.card.CardReadStatus;
import pos.device.card.CardReader;
import pos.device.card.CardType2;
import pos.device.card.CaseMode;
import pos.device.card.module.AmountListener;
import pos.device.card.module.CardModule;
import pos.device.card.module.CardModuleResult;
import pos.device.card.module.PinEntryModule;
import pos.device.security.KeyScheme;
import pos.device.security.KeyType2;
import pos.device.security.KeyUsage;
import pos.device.security.MacAlgorithm;
import mpos.sdk.device.module.common.pininput.PinInput;
import pos.device.security.SecurityModule;
import pos.device.security.SecurityOptions;
import pos.device.security.SecurityPurpose;
import mpos.sdk.device.module.common.swiper.MagneticSwiper;
import mpos.sdk.device.module.common.swiper.ReadMode;
import mpos.sdk.device.module.common.swiper.TrackData;
import mpos.sdk.device.module.common.swiper.TrackType;
import mpos.sdk.manager.SdkFactory;
import mpos.sdk.manager.SdkManager;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DeviceControllerImpl implements DeviceController {

	/**
	 * Status codes that isExecuteSuccess accepts as success for an IC card; RF_DF75 is the list
	 * for contactless cards.
	 */
	public static final int[] IC_DF75 = new int[] { 0, 1, 3 };
	public static final int[] RF_DF75 = new int[] { 0, 1, 3, 12, 13, 15, 16, 17 };
	/**
	 * Driver class name passed to SdkManager.open in connectDevice.
	 */
	public static final String ME3X_DRIVER_NAME = "com.newland.me.ME3xDriver";
	public static final String MANUFACTURER = "newland";
	/**
	 * Prompt formats whose single %s takes the amount already formatted with AMOUNT_FORMAT, e.g.
	 * 1234 cents shows as 12.34.
	 */
	public static final String TIP_READ_CARD = "金额:%s元\n请刷卡/插卡/挥卡";
	public static final String TIP_INPUT_PWD = "金额:%s元\n请输入密码";
	public static final String TRACK_ENCRYPT_ALGORITHM = "BY_UNIONPAY_MODEL";
	public static final String AMOUNT_FORMAT = "0.00";
	/**
	 * Static, so every caller works on the same device connection.
	 */
	private static SdkManager deviceManager;
	private static DeviceControllerImpl instance;
	// EMV tags collected for field 55
	private static List<Integer> L_55TAGS = new ArrayList<Integer>();
	static {
		// Tags are written into icTag55Data in this order; tags above 0xFF take two bytes there,
		// the rest one.
		L_55TAGS.add(0x9F26);
		L_55TAGS.add(0x9F27);
		L_55TAGS.add(0x9F10);
		L_55TAGS.add(0x9F37);
		L_55TAGS.add(0x9F36);
		L_55TAGS.add(0x95);
		L_55TAGS.add(0x9A);
		L_55TAGS.add(0x9C);
		L_55TAGS.add(0x9F02);
		L_55TAGS.add(0x5F2A);
		L_55TAGS.add(0x82);
		L_55TAGS.add(0x9F1A);
		L_55TAGS.add(0x9F03);
		L_55TAGS.add(0x9F33);
		L_55TAGS.add(0x9F34);
		L_55TAGS.add(0x9F35);
		L_55TAGS.add(0x9F1E);
		L_55TAGS.add(0x84);
		L_55TAGS.add(0x9F09);
		L_55TAGS.add(0x9F41);
		L_55TAGS.add(0x9F63);
	}

	/**
	 * Set by init and null until then; connectDevice and getEmvModule pass it to the SDK.
	 */
	private Context context;

	static {
		// Runs when the class loads, before any instance exists or init is called.
		deviceManager = SdkFactory.create();
	}

	/**
	 * Swipes arrive with trackData and a null moduleResult, so only IC and contactless reads get
	 * field 55 and a sequence number. Those chip paths pass null trackData, so the tracks are read
	 * afresh from the swiper; if that read throws, the listener gets PORTING_1005 and onSuccess is
	 * not called.
	 */
	private void dealCardInfo(final CardType type, TrackData trackData, CardModuleResult moduleResult,
			final ReadCardListener readCardListener) {
		CardInfo cardInfo = new CardInfo();
		cardInfo.cardType = type;
		cardInfo.deviceType = "03";
		if (trackData == null) {
			try {
				trackData = getTrackData();
			} catch (Exception e) {
				e.printStackTrace();
				readCardListener.onError(newException(PortingResCode.PORTING_1005));
				return;
			}
		}
		// parse runs on both passed and freshly read track data before any field is taken.
		trackData.parse();
		cardInfo.cardNo = trackData.getCardNo();
		cardInfo.cardExpDate = trackData.getExpiryDate();
		cardInfo.track1Data = trackData.getFirstTrackData();
		cardInfo.track2Data = handleTrack2(trackData.getSecondTrackData());
		cardInfo.track3Data = trackData.getThirdTrackData();
		if (moduleResult != null) {
			ByteArrayOutputStream field55 = new ByteArrayOutputStream();
			// Each tag the card returned is written as tag bytes, one length byte and the value,
			// e.g. 0x9F26 with 8 bytes gives 9F 26 08 and then the 8 bytes; missing tags are
			// skipped. write(int) keeps only the low 8 bits of its argument.
			for (int tag : L_55TAGS) {
				byte[] value = moduleResult.getTag(tag);
				if (value != null) {
					if (tag > 0xFF) {
						// High byte of a two-byte tag; the next write supplies the low byte.
						field55.write(tag >> 8);
					}
					field55.write(tag);
					field55.write(value.length);
					field55.write(value, 0, value.length);
				}
			}
			cardInfo.icTag55Data = field55.toByteArray();
			byte[] seqNo = moduleResult.getTag(0x5F34);
			if (seqNo != null) {
				// Only the first byte of tag 5F34 is used, printed as three hex digits, e.g. 0x01
				// gives 001.
				cardInfo.icCardSeqNumber = String.format("%03X", seqNo[0] & 0xFF);
			}
		}
		readCardListener.onSuccess(cardInfo);
	}

	/**
	 * Initialises the module with the stored Context on every call, so init must have run.
	 */
	private CardModule getEmvModule() {
		CardModule cardModule = (CardModule) deviceManager.getDevice()
				.getModule(DeviceType.COMMON_EMV);
		cardModule.init(context);
		return cardModule;
	}

	/**
	 * Creates the single instance on first call and returns it afterwards.
	 */
	public static DeviceController getInstance() {
		if (instance == null) {
			instance = new DeviceControllerImpl();
		}
		return instance;
	}

	/**
	 * Reads all three tracks from the swiper; used by dealCardInfo when no track data was passed
	 * in.
	 */
	private TrackData getTrackData() {
		MagneticSwiper swiper = (MagneticSwiper) deviceManager.getDevice()
				.getModule(DeviceType.COMMON_SWIPER);
		return swiper.readTracks(new TrackType[] {
				TrackType.READ_FIRST_TRACK, TrackType.READ_SECOND_TRACK,
				TrackType.READ_THIRD_TRACK },
				new SecurityOptions(4),
				TRACK_ENCRYPT_ALGORITHM).read();
	}

	// Turns track 2 data into its plain form: the 'd' separator becomes '=', a trailing 'f' pad is dropped
	private String handleTrack2(String track2) {
		// Null or empty input gives an empty string. Input is lower-cased first, so 'D' and 'F'
		// match too. Only the part before the last 18 characters has 'd' replaced, and only a
		// final 'f' among those 18 is dropped; 18 characters or fewer are just upper-cased. E.g.
		// 16 digits, 'd', then 17 digits and 'f' (35 characters) give the 16 digits, '=', and the
		// 17 digits.
		if (!TextUtils.isEmpty(track2)) {
			track2 = track2.toLowerCase(Locale.getDefault());
			if (track2.length() > 18) {
				String head = track2.substring(0, track2.length() - 18);
				String tail = track2.substring(track2.length() - 18,
						track2.length());
				if (head.contains("d")) {
					head = head.replace("d", "=");
				}
				if (tail.toLowerCase().endsWith("f")) {
					tail = tail.substring(0, tail.length() - 1);
				}
				track2 = head + tail;
			}
			return track2.toUpperCase(Locale.getDefault());
		}
		return "";
	}

	/**
	 * ret passes only if it appears in the list for the card type, e.g. 12 passes for RF_CARD but
	 * not for IC_CARD; any other card type gives false.
	 */
	private boolean isExecuteSuccess(CardType cardType, int ret) {
		switch (cardType) {
		case IC_CARD:
			for (int i : DeviceControllerImpl.IC_DF75) {
				if (i == ret) {
					return true;
				}
			}
			return false;
		case RF_CARD:
			for (int i : DeviceControllerImpl.RF_DF75) {
				if (i == ret) {
					return true;
				}
			}
			return false;
		default:
			break;
		}
		return false;
	}

	/**
	 * Every error raised here carries the MANUFACTURER constant plus a porting code.
	 */
	private MPOSException newException(PortingResCode code) {
		return new MPOSException(MANUFACTURER, code);
	}

	/**
	 * Runs one card-read round on the calling thread with timeout in milliseconds: swipe, chip and
	 * contactless are armed at once, the thread waits for the reader's event, and the outcome goes
	 * to transferListener by detected card kind. Exceptions from the SDK calls propagate to the
	 * caller.
	 */
	private void startTransfer(Context context, String tipMsg, BigDecimal totalAmount, int timeout,
			final TransferListener transferListener) throws Exception {
		deviceManager.getDevice().setLastUsed(new Date());
		CardReader cardReader = (CardReader) deviceManager.getDevice()
				.getModule(DeviceType.COMMON_CARDREADER);
		// A missing card reader module is reported as a reader error rather than thrown.
		if (cardReader == null) {
			transferListener.onOpenCardreaderError();
			return;
		}
		EventHolder<CardReadResult> cardReadEventHolder = new EventHolder<CardReadResult>();
		cardReader.startCardRead(new CardType2[] { CardType2.SWIPER,
				CardType2.ICCARD, CardType2.NCCARD }, timeout,
				TimeUnit.MILLISECONDS, tipMsg, CaseMode.UN_ALLOW_LOWER,
				cardReadEventHolder);
		// If the thread is interrupted while waiting, the read is cancelled on the reader and
		// reported as cancelled.
		try {
			cardReadEventHolder.startWait();
		} catch (InterruptedException e) {
			cardReader.cancel();
			transferListener.onOpenCardreaderCanceled();
			return;
		}

		CardReadResult result = cardReadEventHolder.event;
		// A null event is reported as a cancel.
		if (result == null) {
			transferListener.onOpenCardreaderCanceled();
			return;
		}
		if (!result.isSuccess()) {
			transferListener.onOpenCardreaderError();
			return;
		}
		DeviceType[] cardTypes = result.getDevices();
		// No detected kind counts as a cancel; more than one goes to onDetectMultiCard and nothing
		// is read.
		if (cardTypes == null || cardTypes.length <= 0) {
			transferListener.onOpenCardreaderCanceled();
			return;
		}
		if (cardTypes.length > 1) {
			transferListener.onDetectMultiCard();
			return;
		}
		DeviceType cardType = cardTypes[0];
		switch (cardType) {
		case COMMON_SWIPER:
			if (result.getStatus() == CardReadStatus.SWIPE_CARD_FAILED) {
				transferListener.onSwipMagneticCardError();
				return;
			}
			// Only tracks 2 and 3 are requested here. validate runs before the data is handed on,
			// and a null result counts as a swipe error.
			TrackData trackData = ((MagneticSwiper) deviceManager.getDevice()
					.getModule(DeviceType.COMMON_SWIPER)).readTrackData(new TrackType[] { TrackType.READ_SECOND_TRACK,
							TrackType.READ_THIRD_TRACK }, ReadMode.NONE, new SecurityOptions(4),
							TRACK_ENCRYPT_ALGORITHM, null, null);
			if (trackData != null) {
				trackData.validate();
				transferListener.onSwipMagneticCard(trackData);
				return;
			}
			transferListener.onSwipMagneticCardError();
			return;
		case COMMON_ICCARD:
			// The EMV session takes transferListener as its callbacks, so IC results arrive later
			// through onRequestOnline and the other request methods. The amount is the first
			// argument and zero the second.
			CardModule cardModule = getEmvModule();
			cardModule.setConfig(null);
			cardModule.openSession(transferListener).onAmount(totalAmount, new BigDecimal("0"), true);
			return;
		case COMMON_NCCARD:
		case COMMON_RFCARD:
			// Both contactless kinds run the QPBOC module synchronously with the same timeout and
			// pass its result straight to onQpbocFinished.
			transferListener.onQpbocFinished(((PinEntryModule) deviceManager
					.getDevice().getModule(DeviceType.COMMON_QPBOC))
					.startPinEntry(0x00,
							0x01,
							totalAmount, timeout, TimeUnit.MILLISECONDS, true));
			return;
		// Any other detected kind returns without calling the listener.
		default:
			return;
		}

	}

	/**
	 * Each MAC byte becomes two upper-case hex digits, e.g. 0x0A gives 0A. Any exception,
	 * including a null source, since getBytes runs inside the try, becomes PORTING_1023.
	 */
	@Override
	public String calcMAC(String source) throws MPOSException {
		SecurityModule securityModule = (SecurityModule) deviceManager
				.getDevice().getModule(DeviceType.COMMON_PININPUT);
		try {
			// source is encoded with the platform default charset. The MAC comes back as hex.
			byte[] mac = securityModule.calculateMac(MacAlgorithm.MAC_ECB,
					new SecurityOptions(3),
					source.getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : mac) {
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw newException(PortingResCode.PORTING_1023);
		}
	}

	/**
	 * Cancels on the whole device, not just the reader; returns false only if cancel throws.
	 */
	@Override
	public boolean cancelReadCard() {
		try {
			deviceManager.getDevice().cancel();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Opens the shared manager with the stored Context and the address, then connects
	 * synchronously, so the listener is called on the caller's thread. The open callback only
	 * closes a failed result. An exception from connect maps to PORTING_1003.
	 */
	@Override
	public void connectDevice(String address,
			final ConnectDeviceListener connectDeviceListener) {
		deviceManager.open(context, DeviceControllerImpl.ME3X_DRIVER_NAME,
				new DeviceConfig(address), new ResultCallback<DeviceResult>() {
					@Override
					public void onEvent(DeviceResult event, Handler handler) {
						if (!event.isSuccess()) {
							event.close();
						}
					}

					@Deprecated
					public Handler getUIHandler() {
						return null;
					}
				});
		try {
			deviceManager.connect();
			connectDeviceListener.connectSuccess();
		} catch (Exception e) {
			e.printStackTrace();
			connectDeviceListener.connectFailed(newException(PortingResCode.PORTING_1003));
		}

	}

	/**
	 * Destroys the shared manager and always reports true.
	 */
	@Override
	public boolean disconnectDevice() {
		deviceManager.destroy();
		return true;
	}

	/**
	 * Copies values from the SDK's DeviceInfo2 field by field as written below. sn comes from
	 * property "02" when the model's properties contain key "04", and from getVersion otherwise.
	 */
	@Override
	public DeviceInfo getDeviceInfo() {
		DeviceInfo2 nlInfo= deviceManager.getDevice()
				.getDeviceInfo();
		DeviceInfo info = new DeviceInfo();
		info.manufacturer = DeviceControllerImpl.MANUFACTURER;
		HashMap<String, String> properties = nlInfo.getProperties(nlInfo.getModel());
		if (properties.containsKey("04")) {
			info.sn = properties.get("02");
		}else{
			info.sn =nlInfo.getVersion();
		}
		info.productModel = nlInfo.getDeviceModel().toString();
		info.PID = nlInfo.getVersion();
		info.firmwareVer = nlInfo.getSerialNo();
		info.isSupportBluetooth = nlInfo.isEnabled();
		info.isSupportIcCard = nlInfo.isSecure();
		info.isSupportMagCard = nlInfo.isLocked();
		info.isSupportRFCard = nlInfo.supportsRf();
		info.isMasterKeyLoaded = nlInfo.supportsPin();
		info.isWorkingKeyLoaded = nlInfo.supportsIc();
		return info;
	}

	/**
	 * Only stores the Context that later calls rely on; always returns true.
	 */
	@Override
	public boolean init(Context context) {
		this.context = context;
		return true;
	}

	/**
	 * Master keys go through encryptData. PIN, TDK and MAC keys go through encryptPin with index
	 * 2, 4 or 3 and the matching purpose; any other type reaches it with a null purpose and index
	 * 0. Any exception gives false instead of propagating.
	 */
	@Override
	public boolean loadKey(KeyType type, byte[] key, byte[] checkData) {
		SecurityModule securityModule = (SecurityModule) deviceManager
				.getDevice().getModule(DeviceType.COMMON_PININPUT);
		try {
			if (type == KeyType.MASTER_KEY) {
				securityModule.encryptData(KeyType2.MAIN_KEY,
						1, key, checkData,
						9);
			} else {
				SecurityPurpose purpose = null;
				int keyIndex = 0;
				switch (type) {
				case PIN_KEY:
					purpose = SecurityPurpose.PININPUT;
					keyIndex = 2;
					break;
				case TDK_KEY:
					purpose = SecurityPurpose.DATAENCRYPT;
					keyIndex = 4;
					break;
				case MAC_KEY:
					purpose = SecurityPurpose.MAC;
					keyIndex = 3;
					break;
				default:
					break;
				}
				securityModule.encryptPin(purpose,
						1, keyIndex, key, checkData);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * totalAmount is in cents, so 1234 becomes 12.34 for both the prompt and the EMV amount.
	 * Swipes and successful IC or contactless results go to dealCardInfo, a cancel gives
	 * PORTING_1008, every other listener path gives PORTING_1005, and onEmvFinished does nothing.
	 */
	@Override
	public void readCard(long totalAmount, int timeout,
			final ReadCardListener readCardListener) {
		BigDecimal amountDecimal = new BigDecimal(totalAmount).divide(BigDecimal.valueOf(100));
		DecimalFormat format = new DecimalFormat(AMOUNT_FORMAT);
		try {
			startTransfer(context, String.format(TIP_READ_CARD, format.format(amountDecimal)), amountDecimal,
					timeout, new TransferListener() {
						@Override
						public void onDetectMultiCard() {
							readCardListener.onError(newException(PortingResCode.PORTING_1005));
						}

						@Override
						public void onError(AmountListener amountListener, Exception e) {
							readCardListener.onError(newException(PortingResCode.PORTING_1005));
						}

						@Override
						public void onFallback(CardModuleResult arg0) throws Exception {
							readCardListener.onError(newException(PortingResCode.PORTING_1005));
						}

						@Override
						public void onOpenCardreaderCanceled() {
							readCardListener.onError(newException(PortingResCode.PORTING_1008));
						}

						@Override
						public void onOpenCardreaderError() {
							readCardListener.onError(newException(PortingResCode.PORTING_1005));
						}

						@Override
						public void onSwipMagneticCardError() {
							readCardListener.onError(newException(PortingResCode.PORTING_1005));
						}

						// Does nothing; IC card data is delivered from onRequestOnline.
						@Override
						public void onEmvFinished(boolean arg0, CardModuleResult arg1) throws Exception {
						}

						// Chip data is taken only when the status code is in IC_DF75. Passing null
						// track data makes dealCardInfo read the tracks from the swiper.
						@Override
						public void onRequestOnline(AmountListener amountListener, CardModuleResult moduleResult)
								throws Exception {
							CardType cardType = CardType.IC_CARD;
							if (!isExecuteSuccess(cardType, moduleResult.getStatusCode())) {
								readCardListener.onError(newException(PortingResCode.PORTING_1005));
								return;
							}
							dealCardInfo(cardType, null, moduleResult, readCardListener);
						}

						// PIN, application-selection and confirmation requests from the EMV
						// session are not answered; each ends the read with PORTING_1005.
						@Override
						public void onRequestPinEntry(AmountListener amountListener, CardModuleResult arg1)
								throws Exception {
							readCardListener.onError(newException(PortingResCode.PORTING_1005));
						}

						@Override
						public void onRequestSelectApplication(AmountListener amountListener, CardModuleResult arg1)
								throws Exception {
							readCardListener.onError(newException(PortingResCode.PORTING_1005));
						}

						@Override
						public void onRequestTransferConfirm(AmountListener amountListener, CardModuleResult arg1)
								throws Exception {
							readCardListener.onError(newException(PortingResCode.PORTING_1005));
						}

						@Override
						public void onSwipMagneticCard(TrackData trackData) {
							dealCardInfo(CardType.MAGNETIC_CARD, trackData, null, readCardListener);
						}

						@Override
						public void onQpbocFinished(CardModuleResult moduleResult) {
							CardType cardType = CardType.RF_CARD;
							if (!isExecuteSuccess(cardType, moduleResult.getStatusCode())) {
								readCardListener.onError(newException(PortingResCode.PORTING_1005));
								return;
							}
							dealCardInfo(cardType, null, moduleResult, readCardListener);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from startTransfer are sorted by message: one containing "timeout" gives
			// PORTING_1007, any other gives PORTING_1005.
			if (e.getMessage() != null && e.getMessage().contains("timeout")) {
				readCardListener.onError(newException(PortingResCode.PORTING_1007));
			} else {
				readCardListener.onError(newException(PortingResCode.PORTING_1005));
			}

		}
	}

	/**
	 * Runs PIN entry synchronously under the amount prompt. A null or unsuccessful result gives
	 * PORTING_1009, an exception whose message contains "timeout" gives PORTING_1017, and any
	 * other exception gives PORTING_1006. pinLength is the byte length of the returned block, and
	 * onSuccess runs only when no error was reported.
	 */
	@Override
	public void startInputPin(long totalAmount, int timeout, String pan, InputPinListener inputPinListener) {
		BigDecimal amount = new BigDecimal(totalAmount).divide(BigDecimal.valueOf(100));
		DecimalFormat format = new DecimalFormat(AMOUNT_FORMAT);
		String tipMsg = String.format(TIP_INPUT_PWD, format.format(amount));
		SecurityModule securityModule = (SecurityModule) deviceManager.getDevice()
				.getModule(DeviceType.COMMON_PININPUT);
		PinInfo pinInfo = new PinInfo();
		try {
			PinInput pinInput = securityModule.loadKey(new SecurityOptions(2),
					KeyScheme.MKSK, KeyUsage.USE_ACCOUNT, pan, 6,
					new byte[] { 0x46, 0x46, 0x46, 0x46, 0x46, 0x46,
							0x46, 0x46, 0x46, 0x46 },
					true, tipMsg, timeout, TimeUnit.MILLISECONDS);
			if (pinInput == null || !pinInput.isSuccess()) {
				inputPinListener.onError(newException(PortingResCode.PORTING_1009));
				return;
			}
			pinInfo.pinBlock = pinInput.getData();
			pinInfo.pinLength = pinInfo.pinBlock.length;
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getMessage() != null && e.getMessage().contains("timeout")) {
				inputPinListener.onError(newException(PortingResCode.PORTING_1017));
			} else {
				inputPinListener.onError(newException(PortingResCode.PORTING_1006));
			}
			return;
		}
		inputPinListener.onSuccess(pinInfo);
	}

	/**
	 * Releases nothing and always returns true.
	 */
	@Override
	public boolean finish() {
		return true;
	}

	// Blocks the caller until the callback has delivered its event
	public class EventHolder<T extends Outcome> implements ResultCallback<T> {
		/**
		 * syncObj guards isClosed. The flag lets startWait skip waiting when the event came before
		 * it was called, so that wakeup is not lost.
		 */
		private final Object syncObj = new Object();
		/**
		 * Written by onEvent and read by startTransfer through cardReadEventHolder.event once
		 * startWait returns.
		 */
		private T event;
		private boolean isClosed = false;

		/**
		 * Inner, non-static class, so each holder belongs to a DeviceControllerImpl; the private
		 * constructor limits creation to the enclosing class.
		 */
		private EventHolder() {
		}

		@Override
		public void onEvent(T event, Handler handler) {
			this.event = event;
			synchronized (syncObj) {
				isClosed = true;
				syncObj.notify();
			}
		}

		/**
		 * Waits at most once and returns at once if onEvent already ran; startTransfer treats a
		 * null event after return as a cancel.
		 */
		public void startWait() throws InterruptedException {
			synchronized (syncObj) {
				if (!isClosed) {
					syncObj.wait();
				}
			}
		}

		@Override
		public Handler getUIHandler() {
			return null;
		}
	}
}
