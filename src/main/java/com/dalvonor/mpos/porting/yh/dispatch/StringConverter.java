/*
 * Single-method interface that maps an input string to a converted string.
 */
package com.dalvonor.mpos.porting.yh.dispatch;

public interface StringConverter {
    public String convert(String origin);
}
