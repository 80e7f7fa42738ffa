/*
 * Callback for bill detail lookup: receives a device search status, single bill records, a
 * completion signal, or an MPOSException error.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.callback;

import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.SearchDeviceStatus;

public interface CpBillDetailCallback {
    void onBillDetail(SearchDeviceStatus searchDeviceStatus);
    void onError(MPOSException e);
    void onBill(DeviceInfo2 bill);
    void onDone();
}
