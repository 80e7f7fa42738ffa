/*
 * Immutable pair of cardNo and cardSn; the one-argument constructor delegates with cardSn set to
 * null.
 */
package com.dalvonor.mpos.porting.trendit.libpboc.callback;

public class TRiskManageInfo {

    private String cardNo;
    private String cardSn;

    public TRiskManageInfo(String cardNo) {
        this(cardNo, null);
    }

    public TRiskManageInfo(String cardNo, String cardSn) {
        this.cardNo = cardNo;
        this.cardSn = cardSn;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardSn() {
        return cardSn;
    }
}
