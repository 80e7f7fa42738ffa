package com.dalvonor.mpos.porting.trendit.org.scf4a;

public class EventWrite {

    public enum TYPE {
        Data, Ack
    }

    /**
     * 发送数据事件
     */
    public static class Data2Write {

        public TYPE type;
        public byte[] data;

        public Data2Write(byte[] data, TYPE type) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * 取消发送的事件
     */
    public static class CancelWrite {
    }

    /**
     * L0 模块 发送完成的事件结果
     */
    public static class L0WriteDone {
    }

    /**
     * L0 模块 发送失败的事件结果
     */
    public static class L0WriteFail {
    }

    /**
     * L1 模块 发送完成的事件结果
     */
    public static class L1WriteDone {
    }

    /**
     * L1 模块 发送失败的事件结果
     */
    public static class L1WriteFail {
    }

    /**
     * L2 模块 发送完成的事件结果
     */
    public static class L2WriteDone {

        public TYPE type;

        public L2WriteDone(TYPE type) {
            this.type = type;
        }
    }

    /**
     * L2 模块 发送失败的事件结果
     */
    public static class L2WriteFail {
    }
}
