/*
 * Carries cur and foreignAmt as unparsed strings for a rate query.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.business;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ExchangeRateQueryMsg implements BaseModel {

    public String cur;

    public String foreignAmt;
}
