/*
 * Keeps a registry of named single-thread pools and runs submitted Runnables on them. For an
 * unknown name, getPool creates a ManagedPool under a lock, and it returns that same pool
 * afterwards. A ManagedPool builds its ThreadPoolExecutor only on the first submit and builds a
 * fresh one if the last was shut down, so a submit after shutdownPool still runs the task.
 */
package usb.transport;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executors manager
 */
public class ExecutorManager {
    private static Map<String, ManagedPool> POOLS = new HashMap<String, ManagedPool>();
    private static Object LOCK = new Object();

    public static ManagedPool getDefaultPool() {
        return getPool("DEFAULT_SINGLE_POOL_NAME");
    }

    public static ManagedPool getPool(String poolName) {
        synchronized (LOCK) {
            ManagedPool manager = POOLS.get(poolName);
            if (manager == null) {
                // One core thread, one maximum thread and an unbounded queue mean the tasks of a
                // pool run one at a time, in submission order; submit reads the 5 as milliseconds.
                manager = new ManagedPool(1, 1, 5L);
                POOLS.put(poolName, manager);
            }
            return manager;
        }
    }

    public static class ManagedPool {
        private int corePoolSize;
        private int maxPoolSize;
        private long keepAliveTime;
        private ThreadPoolExecutor executor;

        public ManagedPool(int corePoolSize, int maxPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        public synchronized void submit(Runnable task) {
            // Null tasks are ignored rather than passed to execute.
            if (task == null) {
                return;
            }
            if (executor == null || executor.isShutdown()) {
                executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime,
                        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                        new ThreadPoolExecutor.AbortPolicy());
            }
            executor.execute(task);
        }

        public synchronized void shutdownPool() {
            if (executor != null) {
                if (!executor.isShutdown() || executor.isTerminating()) {
                    executor.shutdown();
                }
            }
        }
    }
}
