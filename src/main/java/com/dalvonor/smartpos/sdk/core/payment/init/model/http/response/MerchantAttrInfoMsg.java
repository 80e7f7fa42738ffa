/*
 * Holds five merchant attribute strings as public fields with no validation; toString prints them
 * in one line, labelling cardcostType and cardcostPercentage as cardCostType and
 * cardCostPercentage, and null values as the text null.
 */
package com.dalvonor.smartpos.sdk.core.payment.init.model.http.response;

public class MerchantAttrInfoMsg {
    public String orderType;
    public String cardcostType;
    public String cardcostPercentage;
    public String pointAmtDes;
    public String insuranceAmtDes;

    @Override
    public String toString() {
        return "MerchantAttrInfoMsg{" +
                "orderType='" + orderType + '\'' +
                ", cardCostType='" + cardcostType + '\'' +
                ", cardCostPercentage='" + cardcostPercentage + '\'' +
                ", pointAmtDes='" + pointAmtDes + '\'' +
                ", insuranceAmtDes='" + insuranceAmtDes + '\'' +
                '}';
    }
}
