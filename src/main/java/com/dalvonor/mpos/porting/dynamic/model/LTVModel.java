package com.dalvonor.mpos.porting.dynamic.model;

/**
 * 蓝牙广播数据中的一项：类型（两位十六进制）与数据（十六进制）
 */
public class LTVModel {
	private String tag;// 类型
	private String value;// 数据

	public LTVModel(String tag, String value) {
		this.tag = tag;
		this.value = value;
	}

	public String getTag() {
		return tag;
	}

	public String getValue() {
		return value;
	}
}
