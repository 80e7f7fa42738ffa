/*
 * Process-wide executor with named threads that runs submitted tasks.
 */
package com.dalvonor.mpos.porting.yh.dispatch;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool {

    private static int corePoolSize = 5; // 核心池的大小

    private static int maxPoolSize = 100; // 线程池最大容量

    private static int keepAliveTime = 10000; // 线程池空闲时，线程存活的时间

    private static BlockingQueue workQueue = new ArrayBlockingQueue(10);

    private static ThreadFactory threadFactory = new NamedThreadFactory();

    /**
     * While earlier tasks are still running, tasks 1 to 5 start core threads and tasks 6 to 15
     * wait in the queue. Tasks 16 to 110 add threads up to 100 in total, and the default policy
     * rejects any task after that. Idle extra threads live for 10000 seconds.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
            workQueue, threadFactory);

    public static void execute(Runnable task) {
        executor.execute(task);
    }

}
