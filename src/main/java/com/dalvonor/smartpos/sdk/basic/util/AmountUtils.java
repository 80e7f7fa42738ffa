/*
 * Parses, converts and compares money amounts held as decimal strings, using BigDecimal so that no
 * binary floating-point rounding enters. The conversion and comparison methods map null, empty or
 * "null" input to a fixed default, and strip commas, "￥" and "$" through cleanAmount before
 * parsing. addAmounts, subtractAmounts and checkAmount read their input as given. Conversions
 * between fen and yuan scale by 100. The checking, conversion and comparison methods print their
 * inputs and results to standard output.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 提供对金额输入的校验
 */
public class AmountUtils {

	/**
	 * The result is truncated toward zero at two decimals, so "5.999" minus "1" gives "4.99".
	 * Inputs are not cleaned, so "1,000" throws NumberFormatException.
	 */
	public static String subtractAmounts(String amount1, String amount2) {
		return new BigDecimal(amount1).subtract(new BigDecimal(amount2)).setScale(2, BigDecimal.ROUND_DOWN).toString();
	}

	//SUPPRESS CHECKSTYLE
	public static void runDemo(String[] args) {
		// Converts a fixed sample and discards the result; the only visible effect is fenToYuan's
		// console output ending in "0.99".
		fenToYuan("99");
	}

	//SUPPRESS CHECKSTYLE
    /**
     * 判断字符串是否为空，null和"null"都会返回true
     */
	private static boolean isEmptyAmount(CharSequence str) {
		// The "null" match ignores case, so "NULL" also counts as empty; a string of spaces is not
		// empty here.
		return str == null || str.length() == 0 || "null".equalsIgnoreCase(str.toString());
	}

    /**
     * 判断是否为数字
     */
    public static boolean checkAmount(String real_amount) {
        // Returns true when the amount fails the check. "100" matches and is positive, so result
        // is true and the method returns false. "", "0", "012", "1.50" and "1,000" all return
        // true.
        System.out.println("checkAmt begin amount:" + real_amount);
        // 空指针判断
        if (isEmptyAmount(real_amount)) {
            return true;
        }

        // 数字验证
        Pattern pattern = Pattern.compile("^[1-9]\\d*$");
        boolean matchResult = pattern.matcher(real_amount).matches();
        System.out.println("checkAmt matchResult:" + matchResult);
        // 金额大小校验
        boolean valueResult = matchResult && isPositive(real_amount);
        System.out.println("checkAmt valueResult:" + valueResult);
        // 非空同时符合返回true
        boolean result = matchResult && valueResult;
        System.out.println("checkAmt result:" + result);
        // 返回取反
        return !result;
    }

	/**
	 * Divides by 100, keeps two decimals and truncates the rest: "12345" gives "123.45", "1,234"
	 * gives "12.34", "5" gives "0.05" and "150.7" gives "1.50".
	 */
	public static String fenToYuan(String real_amount) {
		System.out.println("changeF2Y begin amount:" + real_amount);
		if (isEmptyAmount(real_amount)) {
			return "0.00";
		}
		// 去掉逗号千位符
		real_amount = cleanAmount(real_amount);
		System.out.println("changeF2Y after replace amount:" + real_amount);
		BigDecimal bigDecimal = new BigDecimal(real_amount);
		BigDecimal bigDecimal2 = new BigDecimal(100);
		bigDecimal = bigDecimal.divide(bigDecimal2, 2, BigDecimal.ROUND_DOWN);
		String result = bigDecimal.toString();
		System.out.println("changeF2Y after format result:" + result);
		return result;
	}

	/**
	 * Truncates toward zero at two places, so "0.105" plus "0.1" gives "0.20"; currency symbols
	 * are not stripped.
	 */
	public static String addAmounts(String amount1, String amount2) {
		return new BigDecimal(amount1).add(new BigDecimal(amount2)).setScale(2, BigDecimal.ROUND_DOWN).toString();
	}

	/**
	 * Multiplies by 100 and rounds half up to a whole number: "12.345" gives "1235", "￥1,000.00"
	 * gives "100000" and empty input gives "0".
	 */
	public static String yuanToFen(String real_amount) {
		System.out.println("changeY2F begin amount:" + real_amount);
		if (isEmptyAmount(real_amount)) {
			return "0";
		}
		// 去掉逗号千位符
		real_amount = cleanAmount(real_amount);
		System.out.println("changeY2F after replace amount:" + real_amount);
		BigDecimal bigDecimal = new BigDecimal(real_amount);
		BigDecimal bigDecimal2 = new BigDecimal(100);
		bigDecimal = bigDecimal.multiply(bigDecimal2).setScale(0, BigDecimal.ROUND_HALF_UP); // 四舍五入
		String result = bigDecimal.toString();
		System.out.println("changeY2F after format result:" + result);
		return result;
	}

	/**
	 * Returns false if either side is empty. Otherwise it compares numeric value without regard to
	 * scale, so "1.0" against "1.00" is false and "999.5" against "1,000" is true.
	 */
	public static boolean isLessThan(String real_amount1, String real_amount2) {
        System.out.println("smallerThanZero begin amountA:" + real_amount1);
        System.out.println("smallerThanZero begin amountB:" + real_amount2);

        boolean result = false;

        if (isEmptyAmount(real_amount1) || isEmptyAmount(real_amount2)) {
            return result;
        }

        // 去掉逗号千位符
        real_amount1 = cleanAmount(real_amount1);
        real_amount2 = cleanAmount(real_amount2);

        System.out.println("smallerThanZero after replace amount:" + real_amount1);
        System.out.println("smallerThanZero after replace amount:" + real_amount2);

        BigDecimal bigDecimal1 = new BigDecimal(real_amount1);
        BigDecimal bigDecimal2 = new BigDecimal(real_amount2);

        int compareTo = bigDecimal1.compareTo(bigDecimal2);
        if (compareTo < 0) {
            result = true;
        }

        System.out.println("smallerThanZero result:" + result);
        return result;
	}

	/**
	 * Zero and negatives give false; any text left after cleaning that is not a number, such as
	 * "abc", throws NumberFormatException.
	 */
	public static boolean isPositive(String real_amount) {
		System.out.println("biggerThanZero begin amount:" + real_amount);
		boolean result = false;
		if (isEmptyAmount(real_amount)) {
			return result;
		}
		// 去掉逗号千位符
		real_amount = cleanAmount(real_amount);
		System.out.println("biggerThanZero after replace amount:" + real_amount);

		BigDecimal bigDecimal = new BigDecimal(real_amount);
		int compareTo = bigDecimal.compareTo(new BigDecimal(0));
		if (compareTo > 0) {
			result = true;
		}
		System.out.println("biggerThanZero result:" + result);
		return result;
	}

	/**
	 * Same steps as isLessThan with the comparison reversed; equal values such as "2" and "2.00"
	 * also give false.
	 */
	public static boolean isGreaterThan(String real_amount1, String real_amount2) {
		System.out.println("smallerThanZero begin amountA:" + real_amount1);
		System.out.println("smallerThanZero begin amountB:" + real_amount2);

		boolean result = false;

		if (isEmptyAmount(real_amount1) || isEmptyAmount(real_amount2)) {
			return result;
		}

		// 去掉逗号千位符
		real_amount1 =  cleanAmount(real_amount1);
        real_amount2 =  cleanAmount(real_amount2);

        System.out.println("smallerThanZero after replace amount:" + real_amount1);
        System.out.println("smallerThanZero after replace amount:" + real_amount2);

        BigDecimal bigDecimal1 = new BigDecimal(real_amount1);
        BigDecimal bigDecimal2 = new BigDecimal(real_amount2);

        int compareTo = bigDecimal1.compareTo(bigDecimal2);
        if (compareTo > 0) {
            result = true;
        }
		System.out.println("smallerThanZero result:" + result);
		return result;
	}

	/**
	 * Empty input is reported as not negative, so from this result alone a caller cannot tell a
	 * missing amount from zero.
	 */
	public static boolean isNegative(String real_amount) {
		System.out.println("smallerThanZero begin amount:" + real_amount);

        boolean result = false;
        if (isEmptyAmount(real_amount)) {
            return result;
        }

        // 去掉逗号千位符
        real_amount = cleanAmount(real_amount);
        System.out.println("smallerThanZero after replace amount:" + real_amount);

        BigDecimal bigDecimal = new BigDecimal(real_amount);
        int compareTo = bigDecimal.compareTo(new BigDecimal(0));
        if (compareTo < 0) {
            result = true;
        }

        System.out.println("smallerThanZero result:" + result);
        return result;
	}
    /**
     * clean “,” “￥” “$” 等符号
     * */
    private static String cleanAmount(String amount) {
        // replaceAll takes a regular expression, so "$" needs escaping while the comma and "￥" do
        // not. Spaces and other currency signs are left in place.
        String newStr = amount.replaceAll(",", "");
        newStr = newStr.replaceAll("￥", "");
        newStr = newStr.replaceAll("\\$", "");
        return newStr;
    }
}
