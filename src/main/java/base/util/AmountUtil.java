/*
 * Formats fen amounts and scaled rates as text with BigDecimal, checks mainland mobile numbers,
 * and opens the dialer or the agreement web page. Many methods only forward to formatAmount or
 * isMobileNumber.
 */
package base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Amounts are in fen. Phone numbers are mainland mobile numbers.
 */
public final class AmountUtil {

    /**
     * Eleven digits: a leading 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private AmountUtil() {
    }

    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return isMobileNumber(phone);
    }

    public static boolean isValidPhone(String phone) {
        return isMobileNumber(phone);
    }

    /** Fen to yuan with two decimals: 1250 → "12.50". */
    public static String formatAmount(long fen) {
        // movePointLeft(2) already gives scale 2, so setScale never rounds here. Negative values
        // keep their sign: -5 gives "-0.05".
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    public static String fenToYuan(long fen) {
        return formatAmount(fen);
    }

    public static double toYuan(long fen) {
        // Returns a double, so a value such as 0.1 yuan is not held exactly. Use the text forms
        // for display.
        return BigDecimal.valueOf(fen).movePointLeft(2).doubleValue();
    }

    public static String toYuanText(long fen) {
        return formatAmount(fen);
    }

    /** A limit in yuan with its unit, without trailing zeros: 500000 → "5000元". */
    public static String formatQuota(long fen) {
        return formatYuan(fen) + "元";
    }

    public static String formatFee(long fen) {
        return formatAmount(fen);
    }

    public static String formatBalance(long fen) {
        return formatAmount(fen);
    }

    public static String formatServiceFee(long fen) {
        return formatAmount(fen);
    }

    /** Fen to yuan without trailing zeros: 300 → "3", 250 → "2.5". */
    public static String formatYuan(long fen) {
        // stripTrailingZeros turns 500000 into "5000" and 0 into "0". toPlainString keeps the
        // result out of exponent form.
        return BigDecimal.valueOf(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    public static String formatPayMoney(long fen) {
        return formatAmount(fen);
    }

    /** A rate held ×10000 as a percentage: 6000 → "0.6%". */
    public static String convertLongToPercent(long rate) {
        // 6000 moves four places to 0.6000, which strips to "0.6". 10000 gives "1%".
        return BigDecimal.valueOf(rate).movePointLeft(4).stripTrailingZeros().toPlainString() + "%";
    }

    public static void callPhone(String phone, Context context) {
        if (phone == null || phone.isEmpty() || context == null) {
            return;
        }
        // ACTION_DIAL only fills in the number in the dialer and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the agreement page at url. */
    public static void showAgreement(String url, Activity activity) {
        // The address goes as the string extra "path" of the /business/commonWeb route.
        ARouter.getInstance().build("/business/commonWeb").withString("path", url).navigation(activity);
    }
}
