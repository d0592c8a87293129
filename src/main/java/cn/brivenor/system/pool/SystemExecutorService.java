/*
 * Builds cached thread pools whose threads are named after a class.
 */
package cn.brivenor.system.pool;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 */
public class SystemExecutorService {

    /**
     * 缓存线程池, 线程以类名命名
     */
    public static ThreadPoolExecutor newCachedThreadPool(Class cls) {
        AtomicInteger number = new AtomicInteger();
        // Core size 0 with a SynchronousQueue: each task runs on an idle thread or a new one, so
        // the thread count has no bound, and idle threads end after 60 seconds.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>(),
                runnable -> new Thread(runnable, cls.getSimpleName() + "-" + number.incrementAndGet()));
    }
}
