/*
 * Debug-only logging to android.util.Log, gated by DcConstant.isDebug. Every showLog method builds
 * a prefix naming the calling class, method and line (except on some device models), splits the
 * message into chunks of at most LENGTH chars via subStr, and logs each chunk under the fixed tag
 * "mpos" with that prefix. The chunks pass through the static logStrList, which each call clears
 * and refills, so every public method is synchronized on the class to keep one call's chunks from
 * being overwritten by another's.
 */
package com.dalvonor.mpos.porting.dynamic.util;

import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class DCLogUtils {

    private static final String TAG = "mpos";

    /**
     * Shared scratch buffer for the current message's chunks; its contents only hold between
     * subStr and the loop that follows it inside one synchronized call.
     */
    private static final List<String> logStrList = new CopyOnWriteArrayList<>();

    private DCLogUtils() {
        // can not be instantiated
    }

    private static String dealTag(String tag) {
        return "mpos-" + tag;
    }

    private static String generateTag(StackTraceElement caller) {

        String s = caller.getClassName();
        String clazz = s.substring(s.lastIndexOf(".") + 1);
        String callerClazzName = clazz;
        String tag = String.format(Locale.ENGLISH, "【%s.%s(Line:%d)】", callerClazzName, caller.getMethodName(), caller.getLineNumber());
        return dealTag(tag);
    }

    private static StackTraceElement getCallerStackTraceElement() {
        // Index 4 counts past the stack-capturing frames, this helper and the showLog method, so
        // it reports the right frame only when called straight from a public showLog method that
        // the logged code calls directly; an extra wrapper layer shifts it.
        return Thread.currentThread().getStackTrace()[4];
    }

    /**
     * False for models containing oppo, OPPO, vivo or VIVO (other casings such as Oppo still give
     * true); the prefix then stays plain "mpos" and no stack trace is taken.
     */
    private static boolean isNeedDeal() {
        String model = Build.MODEL;
        return !model.contains("oppo") && !model.contains("OPPO") && !model.contains("VIVO") && !model.contains("vivo");
    }


    /**
     * Upper bound on characters per Log call; longer messages are split into LENGTH-sized chunks
     * by subStr.
     */
    public static final int LENGTH = 4000;


    /**
     * The first argument to Log is always TAG; the caller prefix only goes into the message text,
     * repeated on every chunk.
     */
    public synchronized static void showLogD(String str) {
        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);

            for (int i = 0; i < logStrList.size(); i++) {
                Log.d(TAG, tag + logStrList.get(i));
            }
        }
    }

    public synchronized static void showLogE(String str) {

        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);

            for (int i = 0; i < logStrList.size(); i++) {
                Log.e(TAG, tag + logStrList.get(i));
            }
        }
    }

    public synchronized static void showLogI(String str) {

        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);

            for (int i = 0; i < logStrList.size(); i++) {
                Log.i(TAG, tag + logStrList.get(i));
            }
        }
    }

    public synchronized static void showLogV(String str) {

        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);

            for (int i = 0; i < logStrList.size(); i++) {
                Log.v(TAG, tag + logStrList.get(i));
            }
        }
    }

    public synchronized static void showLogW(String str) {

        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);

            for (int i = 0; i < logStrList.size(); i++) {
                Log.w(TAG, tag + logStrList.get(i));
            }
        }
    }

    public synchronized static void showLogWtf(String str) {

        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);
            for (int i = 0; i < logStrList.size(); i++) {
                Log.wtf(TAG, tag + logStrList.get(i));
            }
        }
    }


    // 按 LENGTH 长度切分日志内容，存入 logStrList
    private static void subStr(String str) {
        // Clearing first drops the previous call's chunks. A null str fails at length(), and an
        // empty one yields one empty chunk. E.g. 9000 chars give chunks 0–4000, 4000–8000 and
        // 8000–9000.
        logStrList.clear();
        if (str.length() > LENGTH) {
            int beginIndex = 0;
            while (beginIndex < str.length()) {
                // When the rest fits exactly, the else branch takes it: 8000 chars give two chunks
                // and the loop ends at beginIndex 8000.
                if (beginIndex + LENGTH < str.length()) {
                    logStrList.add(str.substring(beginIndex, beginIndex + LENGTH));
                } else {
                    logStrList.add(str.substring(beginIndex));
                }
                beginIndex += LENGTH;
            }
        } else {
            logStrList.add(str);
        }
    }


    /**
     * The Throwable is passed with every chunk, so a message split into three chunks logs the
     * stack trace three times.
     */
    public synchronized static void showLogD(String str, Throwable e) {
        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);

            for (int i = 0; i < logStrList.size(); i++) {
                Log.d(TAG, tag + logStrList.get(i), e);
            }
        }
    }

    public synchronized static void showLogE(String str, Throwable e) {

        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);

            for (int i = 0; i < logStrList.size(); i++) {
                Log.e(TAG, tag + logStrList.get(i), e);
            }
        }
    }

    public synchronized static void showLogI(String str, Throwable e) {

        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);

            for (int i = 0; i < logStrList.size(); i++) {
                Log.i(TAG, tag + logStrList.get(i), e);
            }
        }
    }

    public synchronized static void showLogV(String str, Throwable e) {

        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);

            for (int i = 0; i < logStrList.size(); i++) {
                Log.v(TAG, tag + logStrList.get(i), e);
            }
        }
    }

    public synchronized static void showLogW(String str, Throwable e) {

        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);

            for (int i = 0; i < logStrList.size(); i++) {
                Log.w(TAG, tag + logStrList.get(i), e);
            }
        }
    }

    public synchronized static void showLogWtf(String str, Throwable e) {

        if (DcConstant.isDebug) {
            String tag = TAG;
            if (isNeedDeal()) {
                StackTraceElement caller = getCallerStackTraceElement();
                tag = generateTag(caller);
            }

            subStr(str);

            for (int i = 0; i < logStrList.size(); i++) {
                Log.wtf(TAG, tag + logStrList.get(i), e);
            }
        }
    }


}
