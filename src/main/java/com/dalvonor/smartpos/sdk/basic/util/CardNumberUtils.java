package com.dalvonor.smartpos.sdk.basic.util;

/**
 * Card number and text checks.
 */
public class CardNumberUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** First six and last four digits, the rest masked */
    public static String toShortCardNo(String cardNo) {
        if (cardNo == null || cardNo.length() <= 10) {
            return cardNo;
        }
        StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
        for (int i = 10; i < cardNo.length(); i++) {
            sb.append('*');
        }
        return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
    }
}
