package com.galbevo.commonbusiness.entity;

/**
 * The envelope of every backend answer; code 0 is success.
 */
public class ResponseInfo<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccessResult() {
        return code == 0;
    }
}
