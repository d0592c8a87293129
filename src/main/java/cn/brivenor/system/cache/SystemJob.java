/*
 * Registers a provider of cached thread pools with UtilSystemCache, then starts the scheduler
 * through reflection. It calls the static init(List) of the job manager class with the current
 * site's enabled, non-deleted quartz rows. If that class cannot be loaded, init returns at once
 * without the completion log. Other reflection errors are logged, and completion is logged anyway.
 */
package cn.brivenor.system.cache;

import cn.brivenor.common.spring.init.SiteCache;
import cn.brivenor.database.run.read.Select;
import cn.brivenor.entity.defaults.QuartzInfo;
import cn.brivenor.system.log.SystemLog;
import cn.brivenor.system.pool.SystemExecutorService;
import cn.brivenor.util.system.interfaces.UtilSystemExecutorService;
import cn.brivenor.util.system.util.UtilSystemCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class SystemJob implements UtilSystemExecutorService {

    private static final SystemJob SYSTEM_JOB = new SystemJob();

    public static void init() {
        // Registration comes first, so the thread-pool provider is set even when the job class is
        // not found.
        UtilSystemCache.init(SYSTEM_JOB);

        long s = System.currentTimeMillis();

        try {
            Class<?> jobManager = Class.forName("com.yoke.job.SystemJobManager");
            Method method = jobManager.getDeclaredMethod("init", List.class);
            // invoke with a null target needs a static init; getQuartzList passes null on
            // unchanged when there is no current site.
            method.invoke(null, getQuartzList());
        } catch (ClassNotFoundException ignored) {
            return;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            SystemLog.ERROR().error("初始化调度异常", e);
        }

        SystemLog.LOG().info("初始化调度信息完成:" + (System.currentTimeMillis() - s));
    }

    private static List<QuartzInfo> getQuartzList() {
        if (SiteCache.currentSite == null) {
            SystemLog.LOG().info("没有找到当前站点，无法加载相关调度");
            return null;
        }
        SystemLog.LOG().info("初始化调度信息");
        Select<QuartzInfo> util = new Select<QuartzInfo>() {
        };
        // status=0 selects the enabled jobs; siteId 0 or a comma list containing the current id
        // ties a job to this site.
        util.setWhere("isDelete=0 and status=0 and (siteId=0 or FIND_IN_SET(" + SiteCache.currentSite.getId() + ",siteId))");
        util.setRemove(new String[]{"siteId"});
        return util.run();
    }

    @Override
    public ThreadPoolExecutor newCachedThreadPool(Class cls) {
        return SystemExecutorService.newCachedThreadPool(cls);
    }
}
