/*
 * Supplies named cached thread pools to the utility layer.
 */
package cn.brivenor.util.system.interfaces;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 线程池服务
 */
public interface UtilSystemExecutorService {

    ThreadPoolExecutor newCachedThreadPool(Class cls);
}
