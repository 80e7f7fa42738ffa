/*
 * Turns EventBus request and reply events into blocking calls that return a string. jniApduIC and
 * jniIcTrack each put a fresh PublishSubject in the static field subject, post a request, then
 * block for up to 10 seconds for one OK or FAIL. The onEventBackgroundThread handlers take
 * ApduRecv or IcTrackResponse, copy its data into the shared responseData and signal the pending
 * subject. init must register the singleton before replies can reach it, and any failure returns
 * "-1".
 */
package com.dalvonor.mpos.porting.trendit.libpboc.fetchdata;

import android.text.TextUtils;

import com.dalvonor.mpos.porting.trendit.common.LogUtils;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FetchDataDeal {
    private static FetchDataDeal ourInstance = new FetchDataDeal();
    /**
     * Pending exchange, or null when no call is waiting; handlers drop replies while it is null.
     */
    private static PublishSubject<FetchDataDeal.LocalEvent> subject;
    /**
     * Last reply payload, written by a handler and read by the waiting caller after the OK signal.
     */
    private static String responseData = "";

    private FetchDataDeal() {
    }

    public static FetchDataDeal getInstance() {
        return ourInstance;
    }

    public void init() {
        EventBus.getDefault().register(ourInstance);
    }

    public String jniApduIC(String apduData) {
        LogUtils.debug("------------call jniApduIC start---------------\n{}", apduData, new Object[0]);

        if (TextUtils.isEmpty(apduData)) {
            return "-1";
        }

        if (!EventBus.getDefault().hasSubscriberForEvent(ApduSend.class)) {
            LogUtils.debug("no subscriber for ApduSend.class");
            return "-1";
        }

        subject = PublishSubject.create();
        // take(1) completes after the first reply, and the time limit completes the stream empty
        // after 10 seconds, which lastOrDefault turns into FAIL.
        Observable<FetchDataDeal.LocalEvent> reply = subject.take(1)
                .take(10L, TimeUnit.SECONDS)
                .cache();
        // Subscribing now connects the cache to the subject before the post, because a
        // PublishSubject does not replay and a reply sent during post would otherwise be lost.
        reply.subscribe();

        EventBus.getDefault().post(new ApduSend(apduData));

        // wait up to 10 seconds for the reply event, FAIL if none arrives
        FetchDataDeal.LocalEvent lastEventSync =
                (FetchDataDeal.LocalEvent) reply
                        .toBlocking()
                        .lastOrDefault(LocalEvent.FAIL);

        // Cleared so that a reply arriving after the timeout is ignored by the handler.
        subject = null;

        LogUtils.debug("------------return jniApduIC end---------------{}", lastEventSync);

        switch (lastEventSync) {
            case OK:
                return "" + responseData;
            default:
                return "-1";
        }
    }

    public String jniIcTrack() {
        LogUtils.debug("------------call jniIcTrack start---------------");

        if(!EventBus.getDefault().hasSubscriberForEvent(IcTrackRequest.class)){
            LogUtils.debug("no subscriber for IcTrackRequest.class");
            return "-1";
        }

        subject = PublishSubject.create();
        Observable<FetchDataDeal.LocalEvent> reply = subject.take(1)
                .take(10L, TimeUnit.SECONDS)
                .cache();
        reply.subscribe();

        EventBus.getDefault().post(new IcTrackRequest());

        // wait up to 10 seconds for the reply event, FAIL if none arrives
        FetchDataDeal.LocalEvent lastEventSync =
                (FetchDataDeal.LocalEvent) reply
                        .toBlocking()
                        .lastOrDefault(LocalEvent.FAIL);

        subject = null;

        LogUtils.debug("------------return jniIcTrack end---------------{}", lastEventSync);

        switch (lastEventSync) {
            case OK:
                return "" + responseData;
            default:
                return "-1";
        }
    }

    public void onEventBackgroundThread(ApduRecv data) {
        // Read once into a local so that subject being reset between the check and the use cannot
        // cause a null dereference.
        PublishSubject<FetchDataDeal.LocalEvent> current = subject;
        if (null == current) {
            return;
        }

        LogUtils.debug("ApduRecv status {}", data.hasSuccess());
        responseData = data.getRespondData();
        LogUtils.debug("ApduRecv length {}", responseData == null ? 0 : responseData.length());
        // Emitting and then completing ends the caller's wait at once; when hasSuccess is false
        // this sends FAIL, and the caller returns "-1".
        current.onNext(data.hasSuccess() ? LocalEvent.OK : LocalEvent.FAIL);
        current.onCompleted();
    }

    public void onEventBackgroundThread(IcTrackResponse data) {
        PublishSubject<FetchDataDeal.LocalEvent> current = subject;
        if (null == current) {
            return;
        }

        LogUtils.debug("IcTrackResponse status {}", data.hasSuccess());
        responseData = data.getRespondData();
        LogUtils.debug("IcTrackResponse length {}", responseData == null ? 0 : responseData.length());
        current.onNext(data.hasSuccess() ? LocalEvent.OK : LocalEvent.FAIL);
        current.onCompleted();
    }

    public void uninit() {
        EventBus.getDefault().unregister(ourInstance);
    }

    public static enum LocalEvent {
        OK,
        FAIL,
        END;

        private LocalEvent() {
        }
    }
}
