/*
 * Receives a card status query result: the parsed server response on success, or the failed
 * response rendered as a JSON string.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.querycardstatus;

import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResQueryCardStatus;

public interface QueryCardStatusCallback {
    void onQuerySuccess(BLResponse<ResQueryCardStatus> resQueryCardStatusBLResponse);
    void onQueryError(String s);
}
