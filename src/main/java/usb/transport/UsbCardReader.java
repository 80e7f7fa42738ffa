/*
 * Serializes commands to a USB card reader. When the reader is idle, send starts a CommandTask on
 * the default single-thread pool; otherwise it queues the bytes with their timeout, and a 0xDB
 * 0x08 command skips the queue after cancelling the current task. The task writes each split
 * packet and reads the reply, following 0x61 status bytes by requesting the pending data until a
 * 0x90 frame completes the response, which the callback receives on the main thread. The busy
 * flag, set in each task's constructor, decides whether a command can start; after doWork,
 * onComplete clears the flag and calls sendNext.
 */
package usb.transport;

import android.content.Context;

import app.ble.BleLog;
import app.pos.bridge.HexUtil;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UsbCardReader extends UsbConnection {
    @Override
    public void onReady() {

    }
    public UsbCardReader(int vid, Context ctx, UsbCallback cb) {
        super(vid,ctx,cb);
    }

    private volatile boolean busy = false;
    @Override
    public void close() {
        busy = false;
        if (currentTask != null) {
            currentTask.cancel();
        }
        ExecutorManager.getDefaultPool().shutdownPool();
        super.close();
    }

    private ConcurrentLinkedQueue pendingWrites = new ConcurrentLinkedQueue();
    private CommandTask currentTask;

    public synchronized void sendNext(){
        // Pulls from the queue only when no task is marked busy; onComplete calls this on the main
        // thread.
        if (busy) { return;}

        if(pendingWrites.isEmpty()) {
            return;
        }

        Object[] entry = (Object[]) pendingWrites.poll();
        byte[] bytes = (byte[]) entry[0];

        currentTask = new CommandTask(bytes, (Integer) entry[1], this);
        ExecutorManager.getDefaultPool().submit(currentTask);

    }

    public synchronized void send(byte[] data, int timeout) {

        if(data == null || data.length == 0){
            return;
        }

        BleLog.debug("USB" , "write=" + HexUtil.bytesToHex(data));

        //当APP需要取消正在进行的密码输入或IC插入操作时，只许发送取消指令(DB08)
        if (data[4] == -37 && data[5] == 8) {
            // For the cancel command, the current task is cancelled and dropped first, and the
            // cancel then runs at once without waiting on busy or the queue; queued entries stay
            // where they are.
            if (currentTask != null) {
                BleLog.debug("USB" ,"取消交易");
                busy = false;
                currentTask.cancel();
                currentTask = null;
            }
            currentTask = new CommandTask(data, timeout, this);
            // On the single-thread pool, this cancel still waits for a running task's run to
            // return; cancel above clears the retry flag that the polling loop checks.
            ExecutorManager.getDefaultPool().submit(currentTask);
            return;
        }
        // The queue is emptied only through sendNext, so a command that arrives while anything is
        // queued goes behind it and order is kept.
        if (pendingWrites.isEmpty() && !busy) {
            busy = true;
            currentTask = new CommandTask(data, timeout, this);
            ExecutorManager.getDefaultPool().submit(currentTask);
        } else {
            // Each queued command runs with the timeout passed with its own send.
            pendingWrites.add(new Object[]{data, timeout});
        }
    }

    /**
     * Carries one command through writing and reading; its constructor marks the reader busy, and
     * remainingTimeout may extend the wait for long-running commands.
     */
    public static class CommandTask extends BackgroundTask {
        private boolean waitingRetry;
        private int timeout;
        private int remainingTimeout;
        private byte[] response;
        private LinkedList<byte[]> packets;

        private final String TAG = CommandTask.class.getSimpleName();

        private int dataLength=0;

        UsbCardReader reader;
        public CommandTask(byte[] sendBytes, int timeout, UsbCardReader reader) {
            this.reader = reader;
            reader.busy = true;
            this.timeout = timeout;
            remainingTimeout = timeout;


            //0xd4：＝测试USB报文，读卡，长时间等待指令
            //0xd8：＝获取射频结构信息指令，长时间等待指令
            byte length = (byte) 0x01;
            // Commands whose byte 4 is 0xD4 or 0xD8 and whose byte 5 is 0x01 take byte 9 as extra
            // seconds: byte 9 = 30 with a timeout of 5000 gives 35000 ms, polled in 1000 ms reads.
            if (sendBytes.length > 9 && (sendBytes[4] == (byte) 0xd4 && sendBytes[5] == length
                    || sendBytes[4] == (byte) 0xd8 && sendBytes[5] == length)) {
                remainingTimeout = HexUtil.toInt(sendBytes[9]) * 1000 + this.timeout;
            }

            packets = PacketBuilder.splitPackets(sendBytes);
        }


        @Override
        public void doWork() {
            // Runs on the pool thread; the whole packet exchange, every chained read included,
            // ends before run posts the completion message.
            sendNextPacket();
        }

        @Override
        public void onComplete(boolean finished) {
            reader.busy = false;
            reader.sendNext();
        }
        public void readResponse() {

            byte[] readBytesMp = new byte[1024];//接收数据的缓冲区
            int readRet;

                // Only an extended timeout makes remainingTimeout differ from timeout. In that
                // case each read lasts 1000 ms, until one returns data, the budget runs out or
                // cancel clears waitingRetry, and readRet stays -1 if none succeeded.
                if (remainingTimeout != timeout) {
                    waitingRetry = true;

                    int lastReadRet = -1;
                    while (remainingTimeout > 0 && waitingRetry) {
                        readRet = reader.readBulk(readBytesMp, readBytesMp.length, 1000);
                        if (readRet > 0) {
                            waitingRetry = false;
                            lastReadRet = readRet;
                            break;
                        }
                        remainingTimeout -= 1000;
                    }
                    readRet = lastReadRet;
                } else {
                    readRet = reader.readBulk(readBytesMp, readBytesMp.length, remainingTimeout);
                }

                if (isDebug()) {
                    BleLog.debug(TAG, "readRet=" + readRet);
                }

                if (readRet > 0) {
                    if (HexUtil.toInt(readBytesMp[0]) == 0x80) {

                        byte[] readBytesBa=new byte[readRet];
                        System.arraycopy(readBytesMp,0, readBytesBa,0,readRet);
                        if (isDebug()) {
                            BleLog.debug(TAG,"recv bytes ="+ HexUtil.bytesToHex(readBytesBa));
                        }
                        // A 12-byte reply with 0x61 at byte 10 carries no data, only the count of
                        // bytes waiting, in byte 11; a 15-byte request for that count is written,
                        // and the reply is read by recursion.
                        if(readRet==12 && HexUtil.toInt(readBytesBa[10]) == 0x61){
                            //发送获取数据请求包
                            dataLength = HexUtil.toInt(readBytesBa[11]); //实际数据长度
                            if (dataLength == 0) dataLength = 256; // 0x61 0x00: 256 bytes pending
                            if (isDebug()) {
                                BleLog.debug(TAG,"recv data len="+ dataLength);
                            }
                            byte[] cmdFrame = PacketBuilder.buildFrame(dataLength);
                            if (reader.writeBulk(cmdFrame, cmdFrame.length,timeout) >
                                    0) {
                                readResponse();
                            }else {
                                reader.busy = false;
                            };
                        }else if(readRet>12 && HexUtil.toInt(readBytesBa[readRet-2]) == 0x61){

                            // A longer frame that ends in 0x61 and a count holds part of the data
                            // plus the size of the next piece: its unwrapped payload is appended
                            // to response before the next request.
                            dataLength = HexUtil.toInt(readBytesBa[readRet-1]); //实际数据长度
                            if (dataLength == 0) dataLength = 256; // 0x61 0x00: 256 bytes pending

                            byte[] resBytes = FrameUnwrapper.unwrap(readBytesBa);
                            if (resBytes != null) {
                                if (response == null) {
                                    response = resBytes;
                                } else {
                                    byte[] sum = new byte[response.length + resBytes.length];
                                    System.arraycopy(response, 0, sum, 0, response.length);
                                    System.arraycopy(resBytes, 0, sum, response.length, resBytes.length);
                                    response = sum;
                                }
                            }
                            if (isDebug()) {
                                BleLog.debug(TAG,"recv data len="+ dataLength);
                            }

                            byte[] cmdFrame = PacketBuilder.buildFrame(dataLength);
                            if (reader.writeBulk(cmdFrame, cmdFrame.length,timeout) >
                                    0) {
                                readResponse();
                            }else {
                                reader.busy = false;
                            };

                        }else if(readRet > dataLength + 10 && HexUtil.toInt(readBytesBa[dataLength + 10]) == 0x90) { //长度为dataLength字节多一点，

                            //去除校检码数据

                            if((dataLength) >0){

                                // The 0x90 byte right after dataLength payload bytes, at offset 10
                                // + dataLength, ends the response: with dataLength 0x20, byte 42
                                // must be 0x90 and bytes 10 to 41 are appended.
                                byte[] resBytes=new byte[dataLength];
                                System.arraycopy(readBytesBa,10, resBytes, 0, dataLength);
                                if (response == null) {
                                    response = resBytes;
                                } else {
                                    byte[] sum = new byte[response.length + resBytes.length];
                                    System.arraycopy(response, 0, sum, 0, response.length);
                                    System.arraycopy(resBytes, 0, sum, response.length, resBytes.length);
                                    response = sum;
                                }

                                if (isDebug()) {
                                    BleLog.debug(TAG,"rec mpos data= "+ HexUtil.bytesToHex(resBytes));
                                }

                                // The listener receives the accumulated response on the main
                                // thread; the field is cleared here before posting.
                                final byte[] delivered = response;
                                response = null;
                                postToMain(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (reader.callback != null) {
                                            reader.callback.onData(delivered);

                                        }
                                    }
                                });

                                reader.busy = false;
                                dataLength = 0;
                                // The next split packet of the same command is sent only after
                                // this response has been delivered; when none is left, the chain
                                // ends.
                                sendNextPacket();
                            } else {
                                // With dataLength at 0, a direct 0x90 reply that had no 0x61
                                // before it delivers nothing and moves on to the next packet.
                                sendNextPacket();
                            }

                        }
                        else{
                            //无效 数据
                            packets.clear();
                            // Unrecognised replies drop the remaining packets, so the command
                            // stops here.
                            reader.busy = false;
                        }
                        // Runs after any recursive call returns, so the outermost call clears the
                        // count too.
                        dataLength=0;

                    } else {

                        reader.busy = false;
                        packets.clear();
                    }

                }else {

                    // A failed or empty read ends the command without an error callback.
                    reader.busy = false;
                }

            }



        public void sendNextPacket() {
            if (packets != null && packets.size() > 0) {
                byte[] packet = packets.pollFirst();
                int sendRet = reader.writeBulk(packet, packet.length, timeout);
                if (isDebug()) {
                    BleLog.debug(TAG, "sendRet=" + sendRet);
                }

                if (sendRet <= 0) {
                    reader.busy = false;
                } else {
                    readResponse();
                }
            }
        }

        public void cancel() {
            waitingRetry = false;
            reader.busy = false;
            // Also removes every pending main-thread message of all tasks, including the
            // completion that would call sendNext and any onData post not yet delivered.
            cancelPending();
        }
    }

    private static boolean DEBUG = true;

    public static boolean isDebug() {
        return DEBUG;
    }
}
