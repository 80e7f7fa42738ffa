/*
 * Wraps a close-device reply, but the constructor ignores both arguments, so status stays 0 and
 * getState returns 0.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;

public class CloseDevice implements Serializable
{
  private byte status = 0;

  public CloseDevice(byte[] bytes, byte[] respondCode)
  {
  }

  public int getState()
  {
    return this.status == 0 ? 0 : 1;
  }
}
