package com.dalvonor.mpos.porting.trendit.oaf.card;

import java.io.Serializable;

/** The kind of card the reader found: 0x01 magnetic, 0x02 IC, 0x04 contactless, 0x80 IC swiped; 0xFE and 0xFF no card. */
public class CardTypeInfo implements Serializable {
    private int cardType;

    public CardTypeInfo() {
    }

    public CardTypeInfo(byte[] data) {
        if (data != null && data.length > 0) {
            cardType = data[0] & 0xFF;
        }
    }

    public CardTypeInfo(CardTypeInfo input) {
        cardType = input.getCardType();
    }

    public void setCardType(int cardType) {
        this.cardType = cardType & 0xFF;
    }

    public int getCardType() {
        return cardType;
    }
}
