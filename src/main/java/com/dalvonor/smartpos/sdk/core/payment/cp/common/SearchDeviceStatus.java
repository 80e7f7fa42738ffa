package com.dalvonor.smartpos.sdk.core.payment.cp.common;

/**
 * Search stages, with NONE as the unknown value.
 */
public enum SearchDeviceStatus {

    /**
     * 未知
     */
    SEARCH_DEVICE_STATUS_NONE,
    /**
     * 搜索中
     */
    SEARCH_DEVICE_STATUS_SEARCHING,
    /**
     * scanning result
     */
    SEARCH_DEVICE_STATUS_SHOW_RESULT,
    /**
     * checking device name
     */
    SEARCH_DEVICE_STATUS_CHECK_RESULT
}
