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
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    public static String fenToYuan(long fen) {
        return formatAmount(fen);
    }

    public static void callPhone(String phone, Context context) {
        if (phone == null || phone.isEmpty() || context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the agreement page at url. */
    public static void showAgreement(String url, Activity activity) {
        ARouter.getInstance().build("/business/commonWeb").withString("path", url).navigation(activity);
    }
}
