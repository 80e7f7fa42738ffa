/*
 * Bridges card commands between EventBus messages and the card API. ApduSend and IcTrackRequest
 * events become CardAPI calls, and the ApduResult and IcTrackInfo replies are posted back as
 * ApduRecv and IcTrackResponse events. One eagerly built instance is used, and the class loads
 * three native libraries when it is initialized. Call init to register the handlers and uninit to
 * remove them; events posted before init or after uninit are not handled here.
 */
package com.dalvonor.mpos.porting.trendit.oaf.mpos.jni;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.libpboc.Status;
import com.dalvonor.mpos.porting.trendit.libpboc.fetchdata.ApduRecv;
import com.dalvonor.mpos.porting.trendit.libpboc.fetchdata.ApduSend;
import com.dalvonor.mpos.porting.trendit.libpboc.fetchdata.IcTrackRequest;
import com.dalvonor.mpos.porting.trendit.libpboc.fetchdata.IcTrackResponse;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.APIProxy;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.RequestCardInterface;
import com.dalvonor.mpos.porting.trendit.oaf.card.ApduResult;
import com.dalvonor.mpos.porting.trendit.oaf.card.IcTrackInfo;
import com.dalvonor.mpos.porting.trendit.oaf.mpos.CardAPI;

import java.util.Arrays;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.subjects.BehaviorSubject;

/**
 * MPOSJni: 通道和MPOS交互组件
 *
 */
public class MPOSJni {

    public static String jniICATRResponseData = "";
    public static String jniICApduResponseData = "";

    public static enum LocalEvent {
        OK, FAIL, END
    }
    public static BehaviorSubject<LocalEvent> subject;

    /**
     * Built eagerly, and the constructor fetches the card interface from APIProxy once, so later
     * changes to what APIProxy returns are not seen.
     */
    private static MPOSJni ourInstance = new MPOSJni();
    private RequestCardInterface cardInterface;

    public static MPOSJni getInstance() {
        return ourInstance;
    }

    static {
        // Runs once at class initialization, so the libraries are loaded before getInstance
        // returns.
        System.loadLibrary("emvandroid");
        System.loadLibrary("sdkmpos");
        System.loadLibrary("btreader");
    }

    private MPOSJni() {
        cardInterface = APIProxy.getCard();
    }

    public void init() {
        // The guard means calling init twice registers only once; every handler then runs on an
        // EventBus background thread.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(ApduSend event) {
        LogUtils.debug("MPOSJni ApduSend");
        // The hex must decode to at least two bytes, or copyOfRange throws. The first two bytes
        // become head and the rest become body, so bytes 01 02 03 04 give head 01 02 and body 03
        // 04. The call below also needs APIProxy.getCard to have returned a CardAPI.
        byte[] data = ByteUtils.hexString2ByteArray(event.getApduData());
        byte[] head = Arrays.copyOf(data, 2);
        byte[] body = Arrays.copyOfRange(data, 2, data.length);
        ((CardAPI) cardInterface).requestSendApduEx(0, body, body.length, head, head.length);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(IcTrackRequest event) {
        LogUtils.debug("MPOSJni IcTrackRequest");
        ((CardAPI) cardInterface).requestIcTrack();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(ApduResult event) {
        // Success posts the response bytes as a hex string, and failure posts Status.ERROR
        // instead, so a listener for ApduRecv gets one event either way.
        if (event.hasSuccess()) {
            LogUtils.debug("APDU OK.");
            EventBus.getDefault().post(new ApduRecv(ByteUtils.byteArray2HexString(event.getRespondData())));
        } else {
            LogUtils.debug("APDU FAIL.");
            EventBus.getDefault().post(new ApduRecv(Status.ERROR));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(IcTrackInfo event) {

        if (event.hasSuccess()) {
            IcTrackResponse mra = new IcTrackResponse(event.getTrack());
            LogUtils.debug("IcTrackRequest sucess");
            // A track whose response data is exactly "0000" is reported as Status.ERROR, the same
            // as a failed read.
            if (mra.getRespondData().equals("0000")) {
                EventBus.getDefault().post(new IcTrackResponse(Status.ERROR));
            }else {
                EventBus.getDefault().post(mra);
            }

        } else {
            LogUtils.debug("IcTrackRequest Fail");
            EventBus.getDefault().post(new IcTrackResponse(Status.ERROR));
        }
    }


    public void uninit() {
        // Guarded like init, so calling uninit when not registered does nothing.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
