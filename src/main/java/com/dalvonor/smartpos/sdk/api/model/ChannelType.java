/*
 * Holds string constants that identify channels and has no behaviour. The values mix case styles,
 * such as "S_PROJECT" beside "spos", so code comparing against them needs the exact spelling: a
 * case-sensitive equals on "SPOS" would not match S_POS.
 */
package com.dalvonor.smartpos.sdk.api.model;

public class ChannelType {

  public static final String SDK = "sdk";
  public static final String S_POS = "spos";
  public static final String S_PROJECT = "S_PROJECT";
  public static final String MA_SHANG_GOU = "ma_shang_gou";
  public static final String YOU_CAI_HUA = "youcaihua";
  public static final String WEI_MI_TONG = "weiMiTong";
  public static final String ME50="me50";
  public static final String ME62="me62";
  public static final String AN_SHOU_BAO = "anShouBao";
  public static final String KQS_MERCHANT="99bill_Merchants";
  public static final String KQS="kqs";
  public static final String K_QIAN_CLOUD_POS="kqian_cloudpos";
  public static final String FFAN_CLOUD_POS="ffan_cloudpos";

  public static final String FFAN_OUT_POS="ffan_outpos";

  public static final String FFAN_APP="ffan_app";
}
