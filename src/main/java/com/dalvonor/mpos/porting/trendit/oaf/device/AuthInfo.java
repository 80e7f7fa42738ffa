package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;

public class AuthInfo extends Status implements Serializable
{
  private byte[] authdata;
  private byte[] macdata;

  /**
   * Only result[0] decides the status: zero gives OK, any other value ERROR. An empty reply (a
   * timed-out request) gives ERROR.
   */
  public AuthInfo(byte[] result)
  {
    super(OK);
    this.setStatus(result.length > 0 && result[0] == 0 ? OK : ERROR);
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
