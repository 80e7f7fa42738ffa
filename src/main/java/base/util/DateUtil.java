package base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Rewrites a date text from one pattern to another: "20240131123000" with yyyyMMddHHmmss to yyyyMM
 * gives "202401". A text that does not parse comes back as it is ("" for null).
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        if (date == null || date.isEmpty()) {
            return "";
        }
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.CHINA);
            from.setLenient(false);
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(from.parse(date));
        } catch (ParseException | IllegalArgumentException e) {
            return date;
        }
    }

    public static String convertFormat(String date, String fromPattern, String toPattern) {
        return convertDateFormat(date, fromPattern, toPattern);
    }

    public static String formatDate(String date, String fromPattern, String toPattern) {
        return convertDateFormat(date, fromPattern, toPattern);
    }

    public static String changeTimeFormat(String date, String fromPattern, String toPattern) {
        return convertDateFormat(date, fromPattern, toPattern);
    }

    public static String convert(String date, String fromPattern, String toPattern) {
        return convertDateFormat(date, fromPattern, toPattern);
    }

    /** A backend date (yyyyMMdd, optionally with HHmmss) as yyyy-MM-dd. */
    public static String formatDate(String date) {
        if (date == null || date.length() < 8) {
            return date == null ? "" : date;
        }
        return convertDateFormat(date.substring(0, 8), "yyyyMMdd", "yyyy-MM-dd");
    }
}
