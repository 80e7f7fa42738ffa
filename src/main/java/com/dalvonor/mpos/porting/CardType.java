/*
 * Card kinds a read reports through CardInfo.cardType.
 */
package com.dalvonor.mpos.porting;

/**
 * @title CardType.java
 */
public enum CardType {

    MAGNETIC_CARD,

    IC_CARD,

    RF_CARD;
}
