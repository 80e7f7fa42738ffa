/*
 * Helpers for the card-reader protocol and Bluetooth discovery. The static methods split outgoing
 * data into framed packets of up to 80 bytes and write them through a BluetoothConnector. They
 * also convert between bytes and hex strings, walk tag-length-value data, and turn a card-read
 * response into a CardInfo, decrypting track data with RSA when the response marks it encrypted.
 * An instance holds the default adapter, a Handler and a BroadcastReceiver: startScan registers
 * the receiver once, starts discovery and schedules its cancellation, and connect stops discovery
 * before handing the address to the connector. keyProvider must be set before encrypted card data
 * is parsed.
 */
package com.dalvonor.mpos.porting.yh.protocol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.bluetooth.BluetoothConnector;
import com.dalvonor.mpos.porting.yh.callback.PosManagerDelegate;
import com.dalvonor.mpos.porting.yh.dispatch.RsaKeyManager;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.util.Locale;

import javax.crypto.Cipher;

@SuppressLint("DefaultLocale")
public final class ProtocolUtil
{
    private PosManagerDelegate delegate;
    private BluetoothAdapter adapter;

    private CancelDiscoveryRunnable discoveryTask;
    /**
     * Registered by startScan at most once per instance, guarded by initialized.
     */
    private final BroadcastReceiver receiver = new BluetoothReceiver(this);
    private Context context;
    private Handler handler;
    /**
     * Supplies the RSA private key for card data whose tag 4 is 1; parseCardInfo reads it from
     * here.
     */
    public static RsaKeyManager keyProvider;
    private boolean initialized = false;
    /**
     * Static connector that getInstance returns and BluetoothReceiver disconnects; it may be null.
     */
    public static BluetoothConnector connectedManager;

    public ProtocolUtil(Context context)
    {
        this.context = context;
        // getDefaultAdapter returns null on hardware without Bluetooth, which is the only case
        // where the dialog is shown and adapter stays null.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
        {
            if (!adapter.isEnabled())
            {
                // enable() only asks the system to turn Bluetooth on and returns before it is on,
                // so the adapter may not be usable at once.
                adapter.enable();
            }
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle("No bluetooth devices");
            builder.setMessage("Your equipment does not support bluetooth, please change device");
            builder.setNegativeButton("cancel", new CancelDialogListener(this));
            builder.show();
        }

        // new Handler() binds to the Looper of the constructing thread, which must have one;
        // startScan posts the discovery cancel on it.
        handler = new Handler();
    }

    /**
     * Walks tag / two-byte length / value entries and returns the value of the given tag,
     * as hex when flag is non-zero, otherwise decoded as GBK.
     */
    public static String findTlvString(byte[] data, byte tag, int flag)
    {
        // Each entry is one tag byte, a big-endian two-byte length and that many value bytes, and
        // i advances by 3 plus that length. Example: {05 00 02 AB CD} with tag 5 and flag 1 gives
        // cur 2, which fits the 2 remaining bytes, so the result is "ABCD".
        int i = 0;
        String s = null;

        for (int cur = 0; i + 2 < data.length; i += 3 + cur)
        {
            cur = ((data[i + 1] & 255) << 8) + (data[i + 2] & 255);
            if (data[i] == tag)
            {
                // A value running past the end of data stops the search, but any text already
                // found is still returned.
                if (cur > data.length - (i + 3))
                {
                    break;
                }
                byte[] b = new byte[cur];

                System.arraycopy(data, i + 3, b, 0, cur);
                // A hex result stops at the first match. GBK decoding keeps scanning, so a later
                // entry with the same tag replaces the text.
                if (flag != 0)
                {
                    s = bytesToHex(b);
                    break;
                }
                try
                {
                    s = new String(b, "GBK");
                }
                catch (UnsupportedEncodingException e)
                {
                    System.out.println(e.getMessage());
                    break;
                }
            }
        }

        // A missing tag yields an empty string rather than null; found text is trimmed.
        if (s == null)
        {
            return "";
        }
        else
        {
            return s.trim();
        }

    }

    /**
     * Splits data into 80-byte packets, frames each and writes them with a 100 ms pause.
     */
    public static void sendData(BluetoothConnector manager, byte[] data)
    {
        int packetIndex = 0;
        byte[] dataold;
        int nPacket;
        // nPacket is the length rounded up to whole 80-byte packets: 200 bytes give 3 packets of
        // 80, 80 and 40. An empty array gives 0 packets, so nothing is written.
        if (data.length % 80 == 0)
        {
            nPacket = data.length / 80;
        }
        else
        {
            nPacket = data.length / 80 + 1;
        }
        dataold = data;
        // With no connector nothing is framed or sent.
        if (manager != null)
        {
            if (nPacket == 1)
            {
                // A single packet is written at once. It passes its own length as packetIndex, so
                // a non-empty packet gets the six-byte header with the leading 2.
                dataold = buildFrame(data, dataold.length, 1, 1);
                manager.write(dataold);
            }

            else
            {
                for (int i = 0; i < nPacket; i++)
                {
                    // The last packet carries whatever remains, e.g. 40 bytes of 200, and gets the
                    // five-byte header.
                    if (i == nPacket - 1)
                    {
                        dataold = new byte[data.length - i * 80];
                        System.arraycopy(data, i * 80, dataold, 0, dataold.length);
                        dataold = buildFrame(dataold, 0, nPacket, i + 1);
                    }
                    else
                    {
                        dataold = new byte[80];
                        packetIndex = i * 80;
                        // Only the first packet passes packetIndex 80 and so gets the six-byte
                        // header; the middle packets pass 0 and get five header bytes.
                        if (i == 0)
                        {
                            System.arraycopy(data, packetIndex, dataold, 0, 80);
                            dataold = buildFrame(dataold, 80, nPacket, i + 1);
                        }
                        else
                        {
                            System.arraycopy(data, packetIndex, dataold, 0, 80);
                            dataold = buildFrame(dataold, 0, nPacket, i + 1);
                        }
                    }

                    try
                    {
                        // When more than one packet is sent, a 100 ms pause comes before every
                        // write, the first one included.
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    manager.write(dataold);
                }
            }
        }
    }

    /**
     * Adds every byte but the last, wrapping around at byte size, and compares the sum with the
     * last byte; {01 02 03} passes since 1 + 2 = 3. The array must hold at least one byte.
     */
    public static boolean checkLrc(byte[] data)
    {
        byte lrcTmp = 0;
        for (int i = 0; i < data.length - 1; i++)
        {
            lrcTmp += data[i];
        }
        return lrcTmp == data[data.length - 1];
    }

    public static byte[] hexToBytes(String hex)
    {
        // Null or empty input gives null rather than an empty array.
        if (hex == null || hex.length() == 0)
        {
            return null;
        }
        else
        {
            String hexDigits = "0123456789ABCDEF";
            hex = hex.replaceAll(" ", "").toUpperCase();
            // Spaces are dropped and letters upper-cased first; an odd digit count gets a trailing
            // 0, so "ABC" becomes {AB, C0}.
            if (hex.length() % 2 != 0)
            {
                hex = hex.concat("0");
            }

            char[] hexChars = hex.toCharArray();
            byte[] result = new byte[(hex.length() + 1) / 2];

            for (int i = 0; i < result.length; ++i)
            {
                result[i] = (byte) (hexDigits.indexOf(hexChars[i << 1]) << 4 | hexDigits.indexOf(hexChars[(i << 1) + 1]));
            }

            return result;
        }
    }

    /**
     * Frames one packet. With packetIndex non-zero the layout is 2, total length, packet count
     * (two bytes), packet number (two bytes), then the data; with packetIndex zero the leading 2
     * is left out. Only that zero test changes the layout. The total length includes the header
     * and is stored in one byte: 80 data bytes with six header bytes store 86.
     */
    private static byte[] buildFrame(byte[] data, int packetIndex, int nPacket, int index)
    {
        byte[] res;
        byte totalLength;
        if (packetIndex != 0)
        {
            res = new byte[data.length + 6];
            totalLength = (byte) res.length;
            if (nPacket == 1)
            {
                res[0] = 2;
                res[1] = totalLength;
                System.arraycopy(toTwoBytes(nPacket), 0, res, 2, 2);
                System.arraycopy(toTwoBytes(index), 0, res, 4, 2);
                System.arraycopy(data, 0, res, 6, data.length);
            }
            else
            {
                res[0] = 2;
                res[1] = totalLength;
                System.arraycopy(toTwoBytes(nPacket), 0, res, 2, 2);
                System.arraycopy(toTwoBytes(index), 0, res, 4, 2);
                System.arraycopy(data, 0, res, 6, data.length);
            }
        }
        else
        {
            res = new byte[data.length + 5];
            totalLength = (byte) res.length;
            if (nPacket == index)
            {
                res[0] = totalLength;
                System.arraycopy(toTwoBytes(nPacket), 0, res, 1, 2);
                System.arraycopy(toTwoBytes(index), 0, res, 3, 2);
                System.arraycopy(data, 0, res, 5, data.length);
            }
            else
            {
                res[0] = totalLength;
                System.arraycopy(toTwoBytes(nPacket), 0, res, 1, 2);
                System.arraycopy(toTwoBytes(index), 0, res, 3, 2);
                System.arraycopy(data, 0, res, 5, data.length);
            }
        }
        return res;
    }

    public static BluetoothAdapter getAdapter(ProtocolUtil util)
    {
        return util.adapter;
    }

    /**
     * Returns the static connectedManager, which is null when none has been stored.
     */
    public static BluetoothConnector getInstance()
    {
        return connectedManager == null ? null : connectedManager;
    }

    // the first hex byte holds the length of the value that follows
    private static synchronized String decodeLengthPrefixed(String value)
    {
        // The prefix byte counts hex characters, not bytes: "04ABCDEF12" keeps "ABCD". A count
        // past the end is clipped to what is there, and null, empty or one-character input is
        // returned unchanged.
        if (!"".equals(value) && value != null && value.length() >= 2)
        {
            byte[] lengthBytes = hexToBytes(value.substring(0, 2));
            int length = lengthBytes[0] & 255;
            String result = value.substring(2, Math.min(length + 2, value.length()));
            return result;
        }
        else
        {
            return value;
        }
    }

    public static String bytesToHex(byte[] data)
    {
        // Null gives the text "null"; otherwise each byte becomes two upper-case digits, so {0A
        // FF} gives "0AFF".
        if (data == null)
        {
            return "null";
        }
        else
        {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < data.length; ++i)
            {
                String hex = Integer.toHexString(data[i] & 255);
                if (hex.length() == 1)
                {
                    hex = '0' + hex;
                }

                sb.append(hex.toUpperCase(Locale.getDefault()));
            }

            return sb.toString();
        }
    }

    private static byte[] toTwoBytes(int value)
    {
        // Big-endian low 16 bits of value: 258 gives {01 02}, and higher bits are dropped.
        byte hi = (byte) (value >> 8);
        byte lo = (byte) value;
        return new byte[]{hi, lo};
    }

    /**
     * Reads a card-read response as TLV. Tag 3 holds the card type, and tag 4 says whether tag 5
     * is RSA-encrypted. Tag 5 decodes to a nested TLV block whose tags 1 to 3 hold length-prefixed
     * track data. Tags 6 to 14 are copied into the result as GBK text or hex.
     */
    public static CardInfo parseCardInfo(byte[] response)
    {
        String cardTypeTemp = findTlvString(response, (byte) 3, 2);
        String track1Data = null;
        String track2Data = null;
        String track3Data = null;
        // Flag 2 is non-zero, so both values come back as hex text such as "01". A missing tag 4
        // gives an empty string, which parseInt rejects with a NumberFormatException.
        int dataEnc = Integer.parseInt(findTlvString(response, (byte) 4, 2));

        String cardNoTemp;
        if (dataEnc != 1)
        {
            // Plain case: tag 5's hex is turned back into bytes and searched for the track tags;
            // an absent tag 5 becomes an empty array, so all tracks come out empty.
            String cardInfoEnc = findTlvString(response, (byte) 5, 1);
            byte[] cardInfo = hexToBytes(cardInfoEnc);
            if (cardInfo == null)
            {
                cardInfo = new byte[0];
            }
            track1Data = findTlvString(cardInfo, (byte) 1, 1);
            track1Data = decodeLengthPrefixed(track1Data);
            track2Data = findTlvString(cardInfo, (byte) 2, 1);
            track2Data = decodeLengthPrefixed(track2Data);
            track3Data = findTlvString(cardInfo, (byte) 3, 1);
            track3Data = decodeLengthPrefixed(track3Data);
        }
        else
        {
            cardNoTemp = findTlvString(response, (byte) 5, 1);

            try
            {
                byte[] encData = hexToBytes(cardNoTemp);
                PrivateKey result = keyProvider.getPrivateKey();
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, result);
                byte[] cardInfo;
                // decrypt in 128-byte blocks
                if (encData.length > 128)
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int inputLen = encData.length;
                    int offSet = 0;

                    int i;
                    byte[] cache;
                    // offSet is i shifted left by 7, that is i * 128. Each block is decrypted
                    // separately and the plaintexts are joined, so 256 bytes are handled as two
                    // blocks of 128.
                    for (i = 0; inputLen - offSet > 0; offSet = i << 7)
                    {
                        if (inputLen - offSet > 128)
                        {
                            cache = cipher.doFinal(encData, offSet, 128);
                        }
                        else
                        {
                            cache = cipher.doFinal(encData, offSet, inputLen - offSet);
                        }

                        bos.write(cache, 0, cache.length);
                        ++i;
                    }

                    cardInfo = bos.toByteArray();
                    bos.close();
                }
                else
                {
                    cardInfo = cipher.doFinal(encData);
                }

                track1Data = decodeLengthPrefixed(findTlvString(cardInfo, (byte) 1, 1));
                track2Data = decodeLengthPrefixed(findTlvString(cardInfo, (byte) 2, 1));
                track3Data = decodeLengthPrefixed(findTlvString(cardInfo, (byte) 3, 1));
            }
            catch (Exception e1)
            {
                // Any failure here, including an unset keyProvider or an empty tag 5, leaves all
                // three tracks null.
                e1.printStackTrace();
            }
        }

        // When a 'D' occurs before the last 18 characters (17 when the length is odd), the first
        // 'D' becomes '='; with 40 characters only the first 22 are checked.
        if (track2Data != null && track2Data.length() % 2 == 0)
        {
            if (track2Data.length() > 18 && track2Data.substring(0, track2Data.length() - 18).contains("D"))
            {
                track2Data = track2Data.replaceFirst("D", "=");
            }
        }
        else if (track2Data != null && track2Data.length() > 17 && track2Data.substring(0, track2Data.length() - 17).contains("D"))
        {
            track2Data = track2Data.replaceFirst("D", "=");
        }

        cardNoTemp = findTlvString(response, (byte) 6, 0);
        String cardExpDate = findTlvString(response, (byte) 7, 0);
        String icCardSeqNumber = findTlvString(response, (byte) 8, 0);
        String icTag55Data = findTlvString(response, (byte) 9, 1);
        String sn = findTlvString(response, (byte) 10, 0);
        String encrySN = findTlvString(response, (byte) 11, 1);
        String deviceType = findTlvString(response, (byte) 12, 0);
        String encryFactor = findTlvString(response, (byte) 13, 0);
        String appVersion = findTlvString(response, (byte) 14, 0);
        CardInfo cardInfo = new CardInfo();
        // cardTypeTemp is the hex of tag 3; any value other than 01, 02 or 04 leaves cardType
        // unset.
        if (cardTypeTemp.equals("01"))
        {
            cardInfo.cardType = CardType.MAGNETIC_CARD;
        }
        else if (cardTypeTemp.equals("02"))
        {
            cardInfo.cardType = CardType.IC_CARD;
        }
        else if (cardTypeTemp.equals("04"))
        {
            cardInfo.cardType = CardType.RF_CARD;
        }

        cardInfo.track1Data = track1Data;
        cardInfo.track2Data = track2Data;
        cardInfo.track3Data = track3Data;
        cardInfo.cardNo = cardNoTemp;
        cardInfo.cardExpDate = cardExpDate;
        // An empty tag 9 becomes null through hexToBytes.
        cardInfo.icTag55Data = hexToBytes(icTag55Data);
        cardInfo.icCardSeqNumber = icCardSeqNumber;
        cardInfo.deviceType = deviceType;
        cardInfo.sn = sn;
        cardInfo.encryFactor = encryFactor;
        cardInfo.encrySN = encrySN;
        cardInfo.appVersion = appVersion;
        return cardInfo;
    }

    /**
     * Reads a big-endian length from bytes 5 and 6 and decodes that many bytes from index 7 as
     * GBK; 00 03 there takes three bytes of text. Input shorter than seven bytes, or a length
     * running past the end, gives null.
     */
    public static String parseGbkString(byte[] reader)
    {
        if (reader == null || reader.length < 7)
        {
            return null;
        }
        int high = reader[5] & 255;
        int low = reader[6] & 255;
        int length = (high << 8) + low;
        if (length > reader.length - 7)
        {
            return null;
        }
        byte[] arr = new byte[length];
        System.arraycopy(reader, 7, arr, 0, length);

        try
        {
            return new String(arr, "GBK");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public final void startScan(int delayMillis)
    {
        // The receiver is registered for ACTION_FOUND only on the first call; every call posts a
        // new cancel task delayMillis later before starting discovery.
        if (!initialized)
        {
            context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            initialized = true;
        }
        discoveryTask = new CancelDiscoveryRunnable(this);
        handler.postDelayed(discoveryTask, (long) delayMillis);
        adapter.startDiscovery();
    }

    public final void setDelegate(PosManagerDelegate delegate)
    {
        this.delegate = delegate;
    }

    public static PosManagerDelegate getDelegate(ProtocolUtil util)
    {
        return util.delegate;
    }

    public final void connect(String address, BluetoothConnector connector, ConnectDeviceListener listener)
    {
        // The address reaches the connector only when discovery is off or was cancelled; otherwise
        // nothing happens and the listener is not called through this path.
        if (stopDiscoveryIfNeeded())
        {
            connector.connect(address, listener);
        }

    }

    /**
     * True when no discovery was running or cancelDiscovery accepted the request; false without an
     * adapter or when cancelling fails.
     */
    public final boolean stopDiscoveryIfNeeded()
    {
        if (adapter != null)
        {
            if (adapter.isDiscovering())
            {
                Log.d("YHBluetoothManage", "停止蓝牙扫描");
                return adapter.cancelDiscovery();
            }
            return true;
        }
        return false;
    }


}
