/*
 * Parses a Bluetooth reply laid out as a six-byte address, a two-byte BCD name length, and the
 * name in ASCII. The address passes through ByteUtils' binary-string and hex-string conversions. A
 * failing respond code or a reply shorter than 8 bytes leaves both fields null, and a zero length
 * leaves name null.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.ParseRespondCode;

import java.io.Serializable;

public class BleAddressName implements Serializable
{
  private String add;
  private String name;

  public BleAddressName(byte[] datas, byte[] respondCode)
  {
    if (!ParseRespondCode.isRespondSuccess(respondCode))
    {
      return;
    }

    if (datas.length < 8)
    {
      return;
    }

    byte[] address = new byte[6];
    System.arraycopy(datas, 0, address, 0, 6);

    String strAddress = ByteUtils.hexByteArray2BinaryStr(address);

    add = ByteUtils.binaryString2hexString(strAddress);

    int namelength = ByteUtils.bcdByteArray2Int(datas[6], datas[7]);

    if (namelength > 0)
    {
      if (namelength > 20)
      {
        // The length is capped at 20, so a BCD length of 35 reads only 20 name bytes.
        namelength = 20;
      }

      byte[] byname = new byte[namelength];
      // datas must hold namelength bytes after offset 8, or arraycopy throws.
      System.arraycopy(datas, 8, byname, 0, namelength);


      name = ByteUtils.asciiByteArray2String1(byname);

    }
  }

  public String getAddress()
  {
    return add;
  }

  public String getName()
  {
    return name;
  }
}
