/*
 * Sends one chunk through the WriteL0 given to setL0, retrying on failure, and turns the outcome
 * into EventWrite.L1WriteDone or L1WriteFail. write stores the bytes in l0 and builds a fresh
 * BehaviorSubject whose initial START triggers the first l0.write at once. Each L0WriteFail emits
 * NEXT for another attempt, and L0WriteDone completes the subject.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.aio;

import com.dalvonor.mpos.porting.trendit.org.scf4a.EventWrite;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.subjects.BehaviorSubject;

/**
 * 写数据的中间层，接受WriteL2发送过来的数据切包后的回调
 */
public class WriteL1 {
    /**
     * The timeout runs between emissions: if 2000 ms pass after START or the last NEXT without
     * completion, the error path posts L1WriteFail.
     */
    private static final long WRITE_TIMEOUT = 2000;
    private static final int TRY_TIMES = 3;
    private WriteL0 l0;
    private BehaviorSubject<LocalEvent> subject = BehaviorSubject.create(LocalEvent.START);
    private int hastry;
    private int step;

    public static int prefix = 0x01;


    private void doInit() {
        step = 0;
        hastry = 0;
    }

    private void doWrite() {
        subject = BehaviorSubject.create(LocalEvent.START);
        subject.asObservable().timeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .subscribe(new rx.functions.Action1<LocalEvent>() { //正常触发
                    @Override
                    public void call(LocalEvent event) {
                        l0.write();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable tr) {
                        EventBus.getDefault().post(new EventWrite.L1WriteFail());
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(EventWrite.L0WriteDone event) {
        subject.onCompleted();//停止发射
        EventBus.getDefault().post(new EventWrite.L1WriteDone());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(EventWrite.L0WriteFail event) {
        // With TRY_TIMES of 3, the first two failures each retry, so l0.write runs at most three
        // times and the third failure ends in L1WriteFail.
        if (++hastry >= TRY_TIMES) {
            subject.onError(new RuntimeException("had tried " + TRY_TIMES + " times"));
        } else {
            subject.onNext(LocalEvent.NEXT);
        }
    }

    public void setL0(WriteL0 l0) {
        this.l0 = l0;
    }

    public void write(byte[] data) {
        doInit();

        l0.setData(data);
        doWrite();
    }

    public enum LocalEvent {START, NEXT}
}
