/*
 * Parses a battery reply into a state code and a level. An empty respond code gives state 2 and a
 * failing one gives state 1; in both cases battery stays 0.0. On success, state is 0 and the first
 * two data bytes are decoded as BCD to form the level. The level is padded to four digits and a
 * point is inserted after the first digit, so 385 becomes "0385" and then 0.385.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.ParseRespondCode;

import java.io.Serializable;

public class BatteryInfo implements Serializable
{
  private int state;
  private double battery;


  public BatteryInfo(byte[] respondCode, byte[] data)
  {


    // The empty case is tested before isRespondSuccess sees the respond code.
    if (respondCode.length == 0)
    {
      state = 2;
      return;
    } else
    {
      if (ParseRespondCode.isRespondSuccess(respondCode))
      {
        state = 0;
      } else
      {
        state = 1;
        return;
      }
    }

    byte[] byWifiBat = new byte[2];
    // On success, data must hold at least two bytes or arraycopy throws IndexOutOfBoundsException.
    System.arraycopy(data, 0, byWifiBat, 0, 2);

    String strLevel = ByteUtils.bcdByteArray2Int(byWifiBat) + "";


    switch (strLevel.length())
    {
      case 0:
        strLevel = "0000";
        break;
      case 1:
        strLevel = "000" + strLevel;
        break;
      case 2:
        strLevel = "00" + strLevel;
        break;
      case 3:
        strLevel = "0" + strLevel;
        break;
      default:
        break;
    }
    StringBuffer str = new StringBuffer(strLevel);
    str.insert(1, ".");

    battery = Double.parseDouble(str.toString());
  }

  public double getBatttery()
  {
    return battery;
  }

  public int getState()
  {
    return state;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public void setmV(double mV)
  {
    this.battery = mV;
  }


}
