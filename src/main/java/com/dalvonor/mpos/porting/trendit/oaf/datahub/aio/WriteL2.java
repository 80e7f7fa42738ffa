/*
 * Splits a Data2Write payload into chunks of L1_PACK_SIZE bytes and sends them one at a time
 * through WriteL1, moving on only after EventWrite.L1WriteDone. A new Data2Write cancels any
 * transfer in progress and restarts at offset 0. The transfer ends with L2WriteDone carrying the
 * event's type, with L2WriteFail after an L1WriteFail, or silently after CancelWrite.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.aio;

import android.accounts.OperationCanceledException;

import com.dalvonor.mpos.porting.trendit.org.scf4a.EventWrite;

import java.util.Arrays;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

/**
 * 写数据的L2层，主要处理处理大量数据的切包处理；
 * 将数据切成不同大小的byte[]交给WriteL1层写入；
 * 数据的处理与写入工作的流水处理
 */
public class WriteL2 {

    private byte[] data;
    private EventWrite.TYPE type;
    private BehaviorSubject<LocalEvent> subject = BehaviorSubject.create(LocalEvent.START);
    private WriteL1 l1;
    private int count = 0;
    /**
     * Static, so setConnectionType changes the chunk size for every instance, including a transfer
     * already running.
     */
    public static int L1_PACK_SIZE = 20;
    private int offset = 0;
    public static int prefix = 0x02;

    private int step;

    private void doInit() {
        step = 0;
        count = 0;
        offset = 0;
    }

    private void doWrite() {
        // The chunk covers offset up to min(offset + L1_PACK_SIZE, length), exclusive; an empty
        // payload sends one empty chunk.
        int END = offset + L1_PACK_SIZE > data.length ? data.length : offset + L1_PACK_SIZE;
        byte[] bytes = Arrays.copyOfRange(data, offset, END);
        l1.write(bytes);
    }


    private void write(byte[] data) {
        // Ending the previous subject with OperationCanceledException posts no L2WriteFail,
        // because its error handler returns early for that type.
        subject.onError(new OperationCanceledException("Data2Write"));//停掉上一个
        doInit();

        this.data = data;
        subject = BehaviorSubject.create(LocalEvent.START);
        subject.asObservable().subscribe(new rx.functions.Action1<LocalEvent>() {
            @Override
            public void call(LocalEvent event) {
                doWrite();
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable tr) {
                if (tr instanceof OperationCanceledException)//取消的话什么都不干；
                    return;

                EventBus.getDefault().post(new EventWrite.L2WriteFail());
            }
        }, new Action0() {
            @Override
            public void call() {
                EventBus.getDefault().post(new EventWrite.L2WriteDone(type));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(EventWrite.Data2Write event) {
        type = event.type;
        write(event.data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(EventWrite.L1WriteDone event) {
        // Ignores a done event that arrives with no payload, or after the current transfer was
        // cancelled, failed or finished.
        if (data == null || subject.hasThrowable() || subject.hasCompleted()) {
            return;
        }

        // Example with 45 bytes and size 20: chunks at offsets 0, 20 and 40 are sent, and after
        // the third done, 40 + 20 >= 45 completes the transfer.
        if (offset + L1_PACK_SIZE >= data.length) {
            subject.onCompleted();
        } else {
            count++;
            offset += L1_PACK_SIZE;

            subject.onNext(LocalEvent.NEXT);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(EventWrite.L1WriteFail event) {
        subject.onError(new RuntimeException("L1WriteFail"));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(EventWrite.CancelWrite event) {
        subject.onError(new OperationCanceledException("CancelWrite"));
    }


    public void setConnectionType(boolean type) {
        // true 时每包20字节，否则每包270字节
        L1_PACK_SIZE = type ? 20 : 270;
    }

    public void setL1(WriteL1 l1) {
        this.l1 = l1;
    }

    public enum LocalEvent {START, NEXT}

}
