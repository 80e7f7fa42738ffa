/*
 * Holds an integer status set at construction and returns it unchanged from getStatus.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;

public class BtOp implements Serializable
{
  private int status;

  public BtOp(int status)
  {
    this.status = status;
  }

  public int getStatus()
  {
    return status;
  }
}
