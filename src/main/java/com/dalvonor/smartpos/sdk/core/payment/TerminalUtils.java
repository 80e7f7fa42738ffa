package com.dalvonor.smartpos.sdk.core.payment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.basic.util.PrefsUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Terminal Utility
 */
public class TerminalUtils {

    /**
     * Get the local ip address
     *
     * @return local ip address
     */
    public static String getLocalIpAddress() {
        // Stays null if no non-loopback IPv4 address is found or the interface list cannot be
        // read.
        String ipAddress = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); ipAddress == null && en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!(inetAddress instanceof Inet6Address) && !"127.0.0.1".equals(inetAddress.getHostAddress())) {
                        ipAddress = inetAddress.getHostAddress();
                        // This break leaves the inner loop, and the found address ends the outer one.
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return ipAddress;
    }

    /**
     * Get the batchNo in storage
     *
     * @param context context
     * @return batchNo
     */
    public static String getBatchNo(Context context) {
        String key = "termBatchNo";
        long batchNo = PrefsUtils.getLong(context, key, 0);
        // A missing or zero value reads as batch 1 but is not written back, so storage is
        // unchanged until incrementBatchNo runs.
        if (batchNo == 0) {
            batchNo = 1;
        }
        return formatNumber(batchNo, 6);
    }

    /**
     * Add batchNo by 1 and store in storage
     *
     * @param context context
     */
    public static void incrementBatchNo(Context context) {
        String key = "termBatchNo";
        long batchNo = PrefsUtils.getLong(context, key, 0);
        // A missing value is batch 1, as getBatchNo reads it. Wraps after 999999 and skips 0,
        // keeping the value in 1..999999 so it always fits six digits.
        if (batchNo == 0) {
            batchNo = 1;
        }
        if (batchNo >= 999999) {
            batchNo = 1;
        } else {
            batchNo++;
        }
        PrefsUtils.putLong(context, key, batchNo);
    }

    /**
     * Format the number with a minimal number of integer digits
     *
     * @param number number
     * @param minLen minimal number length
     * @return format string
     */
    private static String formatNumber(long number, int minLen) {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.CHINA);
        // Pads with leading zeros: 42 becomes "000042", and 999999 stays "999999".
        numberFormat.setMinimumIntegerDigits(minLen);
        // Without this, values of four or more digits could gain locale separators such as
        // "1,234".
        numberFormat.setGroupingUsed(false);
        return numberFormat.format(number);
    }

    /**
     * Generate the number with timestamp and random number
     *
     * @return timestamp string
     */
    public static String generateTimestampId() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // 14 digits of device-local time to the second.
        String timestamp = simpleDateFormat.format(System.currentTimeMillis());
        // Four-digit random suffix from 0000 to 9999, giving an 18-character id; two calls in the
        // same second can differ only by this suffix.
        String suffix = String.format(Locale.CHINA, "%04d", (int) (new Random().nextFloat() * 10000));
        return timestamp + suffix;
    }

    /**
     * Generate the next invoice No and store in storage
     *
     * @param context context
     * @return unique number
     */
    public static String nextInvoiceNo(Context context) {
        String key = "termInvoiceNo";
        long invoiceNo = PrefsUtils.getLong(context, key, 0);
        // The new value is stored before it is returned; the first call on a fresh device returns
        // "000001".
        if (invoiceNo == 0 || invoiceNo >= 999999) {
            invoiceNo = 1;
        } else {
            invoiceNo++;
        }
        PrefsUtils.putLong(context, key, invoiceNo);
        return formatNumber(invoiceNo, 6);
    }

    /**
     * @param context context
     * @return unique number
     */
    public static String nextTraceNo(Context context) {
        String key = "termTraceNo";
        long traceNo = PrefsUtils.getLong(context, key, 0);
        // Same counter scheme as the invoice number, kept under its own key.
        if (traceNo == 0 || traceNo >= 999999) {
            traceNo = 1;
        } else {
            traceNo++;
        }
        PrefsUtils.putLong(context, key, traceNo);
        return formatNumber(traceNo, 6);
    }

    /**
     * @param context context
     */
    public static void resetTraceNo(Context context) {
        String key = "termTraceNo";
        // Storing 0 makes the next nextTraceNo return "000001".
        PrefsUtils.putLong(context, key, 0);
    }

    /**
     * @param number number string
     * @return true if null or not a number otherwise return false
     */
    public static boolean isInvalidNumber(String number) {
        // Only ASCII digits pass: signs, decimal points and spaces are rejected, while leading
        // zeros and any length are accepted.
        return TextUtils.isEmpty(number) || !Pattern.compile("^\\d+$").matcher(number).matches();
    }

    /**
     * Check if datetime YYYYMMddHHmmss is valid date
     *
     * @param datetime datetime string
     * @return true if null or invalid otherwise return false
     */
    public static boolean isInvalidDateTime(String datetime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // Non-lenient, so a month of 13 or February 30 fails instead of rolling into the next
        // month.
        simpleDateFormat.setLenient(false);
        try {
            // A null or unparseable string throws here and is reported as invalid. Text after the
            // 14 digits is not rejected, because parse does not have to consume the whole string.
            simpleDateFormat.parse(datetime);
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * @param context context
     * @return true if network available
     */
    public static boolean isNetworkAvailable(final Context context) {
        // A null context reports no network.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Checks availability only, not whether the network is currently connected.
                return networkInfo.isAvailable();
            }
        }

        return false;
    }
}
