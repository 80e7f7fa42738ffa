/*
 * Bridges a native EMV/PBOC kernel to the app. The static native methods configure and run the
 * kernel, and the jni* instance methods, grouped as jni calls, return string answers. For a PIN
 * request, jniInputPwd posts an InputPwdInfo on the EventBus and blocks its thread until
 * onEventBackgroundThread receives an InputPwdResult and emits through the shared subject. The
 * static jniResponseData carries the answer between the two threads, and jniSelApp and
 * jniTRiskManage also overwrite it. init must run first, or the handler is never registered to
 * receive results.
 */
package com.dalvonor.mpos.porting.trendit.libpboc;

import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.libpboc.callback.InputPwdInfo;
import com.dalvonor.mpos.porting.trendit.libpboc.callback.InputPwdResult;
import com.dalvonor.mpos.porting.trendit.libpboc.fetchdata.FetchDataDeal;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.observables.ConnectableObservable;
import rx.subjects.PublishSubject;

public class EmvL2 {

    /**
     * Single eagerly created instance; it is also the object registered on the EventBus, so
     * results reach exactly this instance.
     */
    private static EmvL2 ourInstance = new EmvL2();
    /**
     * Non-null only while jniInputPwd is waiting; volatile so the handler thread sees the subject
     * that the waiting thread created or cleared.
     */
    private static volatile PublishSubject<EmvL2.LocalEvent> subject;

    /**
     * Last answer handed back as a string; on OK, jniInputPwd returns whatever the handler stored
     * here.
     */
    private static String jniResponseData = "";

    public enum LocalEvent {
        OK, FAIL, END
    }

    private EmvL2() {
    }

    public static EmvL2 getInstance() {
        return ourInstance;
    }

    public void init() {
        // EventBus throws if the same object registers twice, so init and uninit must alternate.
        EventBus.getDefault().register(ourInstance);
        FetchDataDeal.getInstance().init();
    }

    public void uninit() {
        EventBus.getDefault().unregister(ourInstance);
        FetchDataDeal.getInstance().uninit();
    }

    // ----------------------------------------jni call begin----------------------------------------
    public String jniInputPwd(String amount, int pinTryCount, int iccEncryptWay) {
        LogUtils.debug("call jniInputPwd");

        if (!EventBus.getDefault().hasSubscriberForEvent(InputPwdInfo.class)) {
            LogUtils.debug("no subscriber for InputPwdInfo.class");
            return "123456";
        }

        InputPwdInfo inputPwdInfo = new InputPwdInfo();
        inputPwdInfo.setAmount(amount);
        inputPwdInfo.setPinTryCount(pinTryCount);
        inputPwdInfo.setIccEncryptWay(iccEncryptWay);

        // A fresh subject for each request, so a result from an earlier request cannot complete
        // this one.
        subject = PublishSubject.create();
        // take(1) keeps only the first result, and replay caches it; connecting before the post
        // means a result emitted before toBlocking subscribes is still delivered.
        ConnectableObservable<LocalEvent> pending = subject.take(1).replay();
        pending.connect();
        EventBus.getDefault().post(inputPwdInfo);
        // blocks until the subscriber posts an InputPwdResult, FAIL if nothing was emitted
        LocalEvent ret = pending.toBlocking().lastOrDefault(LocalEvent.FAIL);
        // Clearing the subject makes the handler drop any result that arrives after this request
        // has finished.
        subject = null;
        LogUtils.debug("jniInputPwd ret {}", ret);

        // Example: success without bypass stores "1" and emits OK, so "1" is returned; a failed
        // result, or a stream that completed empty, ends at "-1".
        switch (ret) {
            case OK:
                return "" + jniResponseData;
        }

        return "-1";
    }

    /**
     * Returns "1" for every input, with no event posted.
     */
    public String jniCerVerify(String cerName, String cerNo) {
        return "1";
    }

    public String jniConfirmCardNo(String cardNo) {
        return "1";
    }

    /**
     * Stores and returns "1" without reading appNameList; later reads of jniResponseData see this
     * value until the next write.
     */
    public String jniSelApp(byte[] appNameList) {
        LogUtils.debug("call jniSelApp");
        return jniResponseData = "" + 1;
    }

    /**
     * Stores and returns "0"; cardNo and amount are not used.
     */
    public String jniTRiskManage(String cardNo, String amount) {
        LogUtils.debug("call jniTRiskManage");
        return jniResponseData = "" + 0;
    }

    // ----------------------------------------jni call end----------------------------------------

    // --------------------------jni java api begin------------------------
    public static native void setAppId(String appId);

    public static native byte[] startPBOC(byte[] pbocSetData, int transAmount, boolean flag, byte[] pbocResultTag);

    public static native int setTerminalAttribute(byte[] pbocTAIdData, int pbocTaidLen);

    public static native int setIccConfigTLV(byte[] emvConffgIdData, byte[] emvConffgData, int emvConffgDataLen);

    public static native int setCapk(byte[] capkData, int capkDataLen);

    public static native void delAllAid();

    public static native int setAid(byte[] applicationID, int applicationIDLen);

    public static native void delAllCapk();

    public static native int transFlow1(byte[] emvLevel2tag, int emvLevel2tagLen, boolean transData);

    public static native byte[] getIccReadTLV(byte[] emvIccTag, boolean isDefaultLogSource);

    public static native byte[][] readEcLog(boolean isDefaultLogSource);

    public static native int DealPlainTrack(byte[] terminalTransData, int checkTrack2,
                                            byte nullTagLen, byte[] nullTag, byte[] nullTagType, boolean checkpowerOnOrReset);

    public static native byte[] secondAuthorize(byte[] tag, int tagLen);

    public static native void clearLog();

    // --------------------------jni java api end------------------------

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(InputPwdResult inputPwdResult) {
        // Read once into a local, so a concurrent null assignment by jniInputPwd cannot strike
        // between the check and the use.
        PublishSubject<EmvL2.LocalEvent> current = subject;
        if (current == null) {
            return;
        }
        LogUtils.debug("InputPwdResult status {},isBypass {}", inputPwdResult.hasSuccess(), inputPwdResult.isBypass());
        // Written before onNext, so the waiting thread, woken by the emission, reads the matching
        // value: bypass gives "0", otherwise "1".
        jniResponseData = inputPwdResult.isBypass() ? "0" : "1";

        current.onNext(inputPwdResult.hasSuccess() ? LocalEvent.OK : LocalEvent.FAIL);
        // Completing ends the take(1) stream, so the blocking lastOrDefault returns.
        current.onCompleted();
    }
}
