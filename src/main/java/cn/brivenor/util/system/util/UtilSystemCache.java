/*
 * Static registry where the application installs its site, parameter and thread-pool
 * implementations for the utility layer. The static type of the argument picks the overload and
 * thus the slot that is filled, and a later call replaces the earlier value in that slot.
 */
package cn.brivenor.util.system.util;

import cn.brivenor.util.system.interfaces.UtilSiteCacheInterface;
import cn.brivenor.util.system.interfaces.UtilSystemExecutorService;
import cn.brivenor.util.system.interfaces.UtilSystemParameterInterface;

/**
 * 工具层使用的缓存注册
 */
public class UtilSystemCache {

    private static UtilSiteCacheInterface siteCache;

    private static UtilSystemParameterInterface systemParameter;

    private static UtilSystemExecutorService executorService;

    public static void init(UtilSiteCacheInterface siteCacheInterface) {
        siteCache = siteCacheInterface;
    }

    public static void init(UtilSystemParameterInterface systemParameterInterface) {
        systemParameter = systemParameterInterface;
    }

    public static void init(UtilSystemExecutorService systemExecutorService) {
        executorService = systemExecutorService;
    }
}
