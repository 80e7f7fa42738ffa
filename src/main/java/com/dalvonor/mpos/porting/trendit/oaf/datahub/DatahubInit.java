/*
 * Singleton that builds the data layer's write chain and controls which layer objects receive
 * EventBus events. A BLE init event puts a GATT writer under WriteL1 and WriteL2 and keeps a fresh
 * D101Init whose GattRSSI is shared with the session. For machine 1 it also requests
 * authentication 100 ms later. An SPP init event puts an output-stream writer in the chain instead
 * and selects protocol M2. Each connection event re-registers the layer objects, a Disconnected
 * event unregisters them, and the static connection flags decide which writer the clear and reset
 * requests reach.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub;

import android.bluetooth.BluetoothDevice;

import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.aio.BluetoothGattWriteL0;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.aio.FieldLengthReadL1;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.aio.OutputStreamWriteL0;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.aio.WriteL1;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.aio.WriteL2;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.CmdMgr;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.MPos;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.PackageUtils;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.session.Session;
import com.dalvonor.mpos.porting.trendit.oaf.device.AuthInfo;
import com.dalvonor.mpos.porting.trendit.oaf.device.Status;
import com.dalvonor.mpos.porting.trendit.org.scf4a.Event;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;

/**
 * 数据层核心与外层对接口全部对接到这个类
 */
public class DatahubInit {
    /**
     * Layer objects built once and reused across connections; the event handlers rewire them
     * rather than replacing them.
     */
    private BluetoothGattWriteL0 gattwriterl0 = new BluetoothGattWriteL0();
    private WriteL1 writerl1 = new WriteL1();
    private WriteL2 writerl2 = new WriteL2();
    private FieldLengthReadL1 readl1 = new FieldLengthReadL1();
    private Session session = new Session();
    private MPos mPos = new MPos();
    /**
     * Set only by a BLE init for machine 1, and read when an AuthInfo event arrives.
     */
    private BluetoothDevice mBluetoothDevice;

    private OutputStreamWriteL0 outputStreamWriteL0 = new OutputStreamWriteL0();
    /**
     * Handed to the session in the constructor; the SPP path sets its protocol version.
     */
    private PackageUtils packageUtils = new PackageUtils();

    /**
     * Replaced on every BLE init and null until the first one, which is why regDatahub and
     * unregDatahub check it.
     */
    private D101Init d101init;

    private static final int AUTH_DELAY = 100;
    /**
     * Each init handler sets one flag and clears the other; while both are false, as at start, the
     * request methods send nothing.
     */
    private static boolean is_spp_connected = false;
    private static boolean is_ble_connected = false;


    /**
     * Created eagerly at class load; init must register this instance before any connection event
     * is handled.
     */
    private static DatahubInit ourInstance = new DatahubInit();

    public static DatahubInit getInstance() {
        return ourInstance;
    }

    private DatahubInit() {
        session.setPackageUtils(packageUtils);
    }

    /**
     * Registers the layer objects before this instance; the isRegistered guard makes repeated
     * calls have no effect.
     */
    public void init() {
        if (!EventBus.getDefault().isRegistered(ourInstance)) {
            regDatahub();
            EventBus.getDefault().register(ourInstance);
        }
    }

    /**
     * Unregisters the layer objects and this instance, after which connection events are no longer
     * handled.
     */
    public void uninit() {
        if (EventBus.getDefault().isRegistered(ourInstance)) {
            unregDatahub();
            EventBus.getDefault().unregister(ourInstance);
        }
    }

    /**
     * Expects mBluetoothDevice, which only a BLE init for machine 1 sets. An OK status announces
     * the connection with that device's name and address; any other status posts Disconnected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuthInfo data){
        String address = mBluetoothDevice.getAddress();

        if (data.getStatus() == Status.OK) {
            LogUtils.debug("Auth OK");
            EventBus.getDefault().post(new Event.BTConnected(mBluetoothDevice.getName(), address));
        } else {
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
            LogUtils.debug("Auth FAIL");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.BLEInit event) {
        // Switching the flags to BLE makes the request methods use the GATT writer.
        is_spp_connected = false;
        is_ble_connected = true;

        session.reSetMpos();
        // The previous D101Init is unregistered before it is replaced so it stops receiving
        // events; regDatahub below registers the new one.
        if (null != d101init && EventBus.getDefault().isRegistered(d101init)) {
            EventBus.getDefault().unregister(d101init);
        }
        d101init = new D101Init();
        LogUtils.debug("connected to machine = {}", "" + event.getConnectedMachine(), new Object[0]);
        if (1 == event.getConnectedMachine()) {
            //init OTA D101
            d101init.initD101ota(event.getBluetoothGatt());
        }
        d101init.setRssi(event);
        // The session gets the new instance's GattRSSI, which setRssi has just pointed at this
        // connection's GATT.
        session.setRssi(d101init.getRssi());
        gattwriterl0.setBluetoothGatt(event.getBluetoothGatt());
        gattwriterl0.setWriteChara(event.getWriteChara());
        gattwriterl0.setIsD101Connect(event.getConnectedMachine());

        // Writes flow WriteL2 → WriteL1 → GATT writer; true marks the BLE connection type for
        // WriteL2.
        writerl1.setL0(gattwriterl0);
        writerl2.setL1(writerl1);
        writerl2.setConnectionType(true);

        // Unregistering and then registering ensures every layer object, including the new
        // D101Init, is registered even after a Disconnected event removed them.
        unregDatahub();
        regDatahub();
        if (1 == event.getConnectedMachine()) {
            mBluetoothDevice = event.getDevice();
            final String devAddr = mBluetoothDevice.getAddress();
            // Authentication is sent 100 ms later on RxJava's computation scheduler rather than
            // the main thread; devAddr is captured so later changes to mBluetoothDevice do not
            // affect it.
            Observable.timer(AUTH_DELAY, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    CmdMgr.getInstance().auth(devAddr);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.Disconnected event) {
        // Only the layer objects are unregistered; this instance stays registered so the next BLE
        // or SPP init can rewire and re-register them.
        unregDatahub();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.SPPInitOutStream event) {
        is_spp_connected = true;
        is_ble_connected = false;

        session.reSetMpos();
        // The SPP path selects protocol M2 and passes false as the connection type.
        packageUtils.setProtocolVersion(PackageUtils.ProtocolType.M2);
        outputStreamWriteL0.setOut(event.getOutStream());
        writerl1.setL0(outputStreamWriteL0);
        writerl2.setL1(writerl1);
        writerl2.setConnectionType(false);

        unregDatahub();
        regDatahub();
    }

    /**
     * Routes to the writer of the active transport with BLE checked first, and sends nothing when
     * neither flag is set; requestClearKey and requestResetMpos follow the same rule.
     */
    public void requestClearSN() {
        if (is_ble_connected) {
            if (gattwriterl0 != null) {
                gattwriterl0.clearSN();
                return;
            }
        }
        if (is_spp_connected) {
            if (outputStreamWriteL0 != null) {
                outputStreamWriteL0.clearSN();
                return;
            }
        }
    }

    public void requestClearKey() {
        if (is_ble_connected) {
            if (gattwriterl0 != null) {
                gattwriterl0.clearKey();
                return;
            }
        }
        if (is_spp_connected) {
            if (outputStreamWriteL0 != null) {
                outputStreamWriteL0.clearKey();
                return;
            }
        }
    }

    public void requestResetMpos(byte[] input) {
        if (is_ble_connected) {
            if (gattwriterl0 != null) {
                gattwriterl0.resetMpos(input);
                return;
            }
        }
        if (is_spp_connected) {
            if (outputStreamWriteL0 != null) {
                outputStreamWriteL0.resetMpos(input);
                return;
            }
        }
    }

    /**
     * Each object is registered only if it is not already, so a second call has no effect;
     * d101init is skipped until a BLE init creates it.
     */
    public void regDatahub() {
        if (!EventBus.getDefault().isRegistered(writerl1)) {
            EventBus.getDefault().register(writerl1);
        }
        if (!EventBus.getDefault().isRegistered(writerl2)) {
            EventBus.getDefault().register(writerl2);
        }
        if (!EventBus.getDefault().isRegistered(readl1)) {
            EventBus.getDefault().register(readl1);
        }
        if (!EventBus.getDefault().isRegistered(session)) {
            EventBus.getDefault().register(session);
        }
        if (!EventBus.getDefault().isRegistered(mPos)) {
            EventBus.getDefault().register(mPos);
        }
        if (null != d101init&& !EventBus.getDefault().isRegistered(d101init)) {
            EventBus.getDefault().register(d101init);
        }
    }

    /**
     * Reverse of regDatahub; d101init is unregistered whenever it exists.
     */
    public void unregDatahub() {
        if (EventBus.getDefault().isRegistered(writerl1)) {
            EventBus.getDefault().unregister(writerl1);
        }
        if (EventBus.getDefault().isRegistered(writerl2)) {
            EventBus.getDefault().unregister(writerl2);
        }
        if (EventBus.getDefault().isRegistered(readl1)) {
            EventBus.getDefault().unregister(readl1);
        }
        if (EventBus.getDefault().isRegistered(session)) {
            EventBus.getDefault().unregister(session);
        }
        if (EventBus.getDefault().isRegistered(mPos)) {
            EventBus.getDefault().unregister(mPos);
        }
        if (null != d101init) {
            EventBus.getDefault().unregister(d101init);
        }
    }


}
