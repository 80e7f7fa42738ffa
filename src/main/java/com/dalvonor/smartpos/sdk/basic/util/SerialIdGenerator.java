/*
 * Builds serial numbers from the 15-digit millisecond timestamp, a prefix and a counter, behind a
 * lazily created singleton. The counter is static and shared by every prefix, so ids within one
 * process differ even when the timestamp repeats.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 用于生成流水号，并保证唯一
 */
public class SerialIdGenerator {

    // 单例对象
    private static SerialIdGenerator sInstance;

    // 自增序号
    private static final AtomicLong sSequence = new AtomicLong();

    private SerialIdGenerator() {

    }

    public static SerialIdGenerator getInstance() {
        if (sInstance == null) {
            synchronized (SerialIdGenerator.class) {
                if (sInstance == null) {
                    sInstance = new SerialIdGenerator();
                }
            }
        }
        return sInstance;
    }

    /**
     * 生成唯一的流水号，其中包含自定义的前缀字符串
     *
     * @param customPrefix 自定义前缀字符串
     * @return 生成的唯一流水号
     */
    public String generateId(String customPrefix) {
        StringBuilder serialIdBuilder = new StringBuilder();
        serialIdBuilder.append(DateUtils.getTimestamp());
        // A null or empty prefix becomes "POS", so with the counter at 7 the id is the timestamp
        // followed by POS7. The counter restarts at 0 with each process.
        if (TextUtils.isEmpty(customPrefix)) {
            customPrefix = "POS";
        }
        serialIdBuilder.append(customPrefix);
        // 追加自增序号
        serialIdBuilder.append(sSequence.getAndIncrement());

        return serialIdBuilder.toString();
    }

    /**
     * 生成唯一的流水号
     *
     * @return 生成的唯一流水号
     */
    public String generateDefaultId() {
        return generateId(null);
    }

}
