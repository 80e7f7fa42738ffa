/*
 * Event types for read results: L0 and L1 completions each carry the received bytes as given, and
 * L1ReadCancel marks a cancelled L1 read with no data.
 */
package com.dalvonor.mpos.porting.trendit.org.scf4a;

public class EventRead {

	/**
	 * L0 模块读取数据完成的事件结果
	 */
	public static class L0ReadDone {

		private byte[] data;

		public L0ReadDone(byte[] data) {
			this.data = data;
		}

		public byte[] getData() {
			return data;
		}
	}

	/**
	 * L1 模块读取数据完成的事件结果
	 */
	public static class L1ReadDone {

		private byte[] data;

		public L1ReadDone(byte[] data) {
			this.data = data;
		}

		public byte[] getData() {
			return data;
		}

	}

	/**
	 * L1 模块读取数据取消的事件
	 */
	public static class L1ReadCancel {
	};

}
