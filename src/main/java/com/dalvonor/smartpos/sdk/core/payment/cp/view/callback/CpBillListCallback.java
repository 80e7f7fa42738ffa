/*
 * Callback receiving either a whole list of DeviceInfo2 bill entries or one entry.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.callback;

import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;

import java.util.List;

public interface CpBillListCallback {
    void onBillList(List<DeviceInfo2> billList);
    void onBill(DeviceInfo2 data);
}
