/*
 * One cached pool shared across the program, created when this class is first used, with threads
 * named DefaultExecutor-1, -2 and so on.
 */
package cn.brivenor.system.pool;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 共享线程池
 */
public class DefaultExecutor {

    public static final ThreadPoolExecutor DEFAULT_EXECUTOR = SystemExecutorService.newCachedThreadPool(DefaultExecutor.class);
}
