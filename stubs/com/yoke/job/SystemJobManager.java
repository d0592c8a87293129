/*
 * Stand-in for the scheduled-job module, which is not part of this project. SystemJob hands it the
 * jobs to start by reflection; this stand-in schedules nothing and only logs each job it is handed.
 * Compiled for the tests and for spring-boot:run, not into the packaged jar.
 */
package com.yoke.job;

import cn.brivenor.entity.defaults.QuartzInfo;
import cn.brivenor.system.log.SystemLog;

import java.util.List;

public class SystemJobManager {

    public static void init(List<QuartzInfo> jobs) {
        // SystemJob hands null when there is no current site
        if (jobs == null) {
            return;
        }
        for (QuartzInfo job : jobs) {
            SystemLog.LOG().info("调度任务: " + job.getName() + " 组: " + job.getGroupName() + " 站点: " + job.getSiteName());
        }
    }
}
