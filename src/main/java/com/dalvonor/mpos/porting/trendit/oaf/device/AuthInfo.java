package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;

public class AuthInfo extends Status implements Serializable
{
  private byte[] authdata;
  private byte[] macdata;

  /**
   * Only result[0] decides the status: zero gives OK, any other value ERROR. The array must not be
   * empty.
   */
  public AuthInfo(byte[] result)
  {
    super(OK);
    this.setStatus(result[0] == 0 ? OK : ERROR);
  }

  public byte[] getAuthdata()
  {
    return authdata;
  }

  public byte[] getMacdata()
  {
    return macdata;
  }
}
