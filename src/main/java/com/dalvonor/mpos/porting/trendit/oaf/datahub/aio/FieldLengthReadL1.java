/*
 * Rebuilds complete frames from the raw chunks carried by EventRead.L0ReadDone and posts each one
 * as EventRead.L1ReadDone. The subscriber queues incoming chunks, splitting some long ones in two
 * first, and starts processHead when no drain is running. processHead consumes the queue chunk by
 * chunk. A frame opens on a chunk of at least 10 bytes starting with STX[0] and STX[1], takes its
 * total length from bytes 2 and 3, and collects later chunks until that length is reached exactly.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.aio;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.org.scf4a.EventRead;

import java.util.LinkedList;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 根据传过来的数据组装成完整的一条有效的数据，这条数据满足一定的规则
 */
public class FieldLengthReadL1 {

    public static final byte[] STX = {0x4C, 0x4b, 0x04};
    public static final byte[] ETX = {0x03};
    private static final byte TRANSACTION_MODE_INSTRUCTION = 0x00;

    /**
     * -1 means no frame is being collected; otherwise it holds the total byte count the current
     * frame must reach.
     */
    private int mAdjustedFrameLength = -1;
    private int mResponseDataOffset;
    /**
     * Allocated anew for each frame, so an array already posted in L1ReadDone is never written to
     * by later chunks.
     */
    private byte[] mResponseData;

    private volatile boolean processing = false;

    private LinkedList<EventRead.L0ReadDone> fifo = new LinkedList<>();

    /**
     * 返回指令的字长度
     *
     * @param des 收到的数据，第3、4字节为数据长度
     * @return 指令字长度
     */
    private int getAdjustedFrameLength(byte[] des) {
        int DataLength = ByteUtils.byte2int(des[2], des[3]);
        // The length field plus 6 bytes; for example, a field value of 14 gives a 20-byte frame,
        // which one 20-byte chunk fills exactly.
        return DataLength + 6 + TRANSACTION_MODE_INSTRUCTION;
    }

    /**
     * Calls itself once per chunk, so processing stays true until the queue is empty, which keeps
     * the subscriber from starting a second drain meanwhile.
     */
    private void processHead() {
        EventRead.L0ReadDone head = fifo.poll();
        if (null == head) {
            processing = false;
            return;
        }

        processing = true;
        byte[] des = head.getData();
        if (null == des) {
            processHead();
            return;
        }
        if (des.length == 0) {
            processHead();
            return;
        }
        // A chunk shorter than 10 bytes can never open a frame, and a head that arrives while a
        // frame is open does not restart it.
        if (des.length >= 10) {
            if (des[0] == STX[0] && des[1] == STX[1]) {
                if (mAdjustedFrameLength == -1) {
                    mAdjustedFrameLength = getAdjustedFrameLength(des);
                    mResponseDataOffset = 0;
                    mResponseData = new byte[mAdjustedFrameLength];
                }
            }
        }

        // A chunk is dropped if it arrives before any head. A chunk that would overflow the expected
        // length abandons the partial frame and, unless it opened that frame, is examined again as a
        // possible head.
        // A partial frame keeps waiting for more chunks.
        if ((mAdjustedFrameLength != -1)
                && des.length + mResponseDataOffset <= mAdjustedFrameLength) {
            System.arraycopy(des, 0, mResponseData, mResponseDataOffset, des.length);
            mResponseDataOffset += des.length;

            if (mAdjustedFrameLength == mResponseDataOffset) {
                mAdjustedFrameLength = -1;
                mResponseDataOffset = 0;
                EventBus.getDefault().post(new EventRead.L1ReadDone(mResponseData));
            }
        } else if (mAdjustedFrameLength != -1) {
            // Only a chunk that did not open the frame itself can be a new head.
            boolean openedHere = mResponseDataOffset == 0;
            mAdjustedFrameLength = -1;
            mResponseDataOffset = 0;
            if (!openedHere) {
                fifo.addFirst(head);
            }
        }
        processHead();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(EventRead.L0ReadDone event) {
        if (event == null)
            return;
        byte[] des = event.getData();
        // 如果业务数据包长度大于12个字节，第5字节为0x6F时拆成两包
        if (des.length > 12) {
            // Example: a 20-byte chunk starting 4C 4B with 0x6F at index 4 is queued as a 12-byte
            // chunk followed by an 8-byte one.
            if (des.length > 12 && des[0] == STX[0] && des[1] == STX[1] && des[4] == 0x6F) {
                byte[] specialData = new byte[12]; // 数据头
                byte[] msgData = new byte[des.length - 12]; // 存储该数据带有的数据
                System.arraycopy(des, 0, specialData, 0, 12); // 先存储数据头
                System.arraycopy(des, 12, msgData, 0, des.length - 12); // 再存储数据头以后的数据
                fifo.add(new EventRead.L0ReadDone(specialData));
                fifo.add(new EventRead.L0ReadDone(msgData));
            } else {
                fifo.add(event);
            }
        } else {
            fifo.add(event);
        }

        if (!processing) {
            processHead();
        }

    }
}
