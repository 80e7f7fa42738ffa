/*
 * Holds four string constants naming platforms, each value prefixed "p_"; no logic here.
 */
package com.dalvonor.mpos.porting.dynamic.util;

public class DCPlatform {

    public static final String PLAT_COMMON = "p_common";
    public static final String PLAT_HUIFUTONG = "p_huifutong";
    public static final String PLAT_LESHUA = "p_leshua";
    public static final String PLAT_TEST = "p_test";


}
