/*
 * Lists the three ways a card can be read; CardInfo.cardType holds one of them.
 */
package com.dalvonor.mpos.porting.smit;

/**
 * 卡类型
 * 
 */
public enum CardType {
    MAGNETIC_CARD,                       // 磁卡
    IC_CARD,                             // IC卡
    RF_CARD;                             // RF卡
}
