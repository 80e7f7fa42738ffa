/*
 * Plain holder for one parsed tag-length-value entry: two tag chars, the value length, the total
 * length and the value text. It has no logic; fields are only set and read through the accessors.
 */
package com.dalvonor.mpos.porting.dynamic.model;

public class TLVModel {

	private char Tag;// 标签域第一个字节
	private char Tag2;// 标签域第二个字节
	private int len;// 内容长度
	private int TLen;// TLV 总长度
	private String value;// 值域

	public int getLen() {
		return len;
	}

	public int getTLen() {
		return TLen;
	}

	public char getTag() {
		return Tag;
	}

	public char getTag2() {
		return Tag2;
	}

	public String getValue() {
		return value;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public void setTLen(int tLen) {
		TLen = tLen;
	}

	public void setTag(char tag) {
		Tag = tag;
	}

	public void setTag2(char tag2) {
		Tag2 = tag2;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
