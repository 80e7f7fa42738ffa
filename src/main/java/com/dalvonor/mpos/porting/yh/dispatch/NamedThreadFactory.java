/*
 * Thread factory for ThreadPool that names each thread with a counter starting at 0, so threads
 * are named "myThreadPool thread:0", then ":1", and so on.
 */
package com.dalvonor.mpos.porting.yh.dispatch;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger();

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "myThreadPool thread:" + threadCount.getAndIncrement());
    }
}
