/*
 * Runs startup initialisation by listing the classes of the configured init package and calling
 * each top-level class's public static init method by reflection, in list order. A failing class
 * is logged and skipped; a scan IOException is logged and stops everything.
 */
package cn.brivenor.system.init;

import cn.brivenor.system.SystemBean;
import cn.brivenor.system.log.SystemLog;
import cn.brivenor.util.util.PackageUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 系统初始化的统一入口类
 */
public class SystemInitControl {
    public static void init() {
        try {
            List<String> list = PackageUtil.getClassName(SystemBean.getInstance().initPackageName);
            if (list == null)
                return;
            for (String aClass : list) {
                try {
                    //跳过内部类
                    if (aClass.contains("$"))
                        continue;
                    Class cs = Class.forName(aClass);
                    // Skipping itself prevents endless recursion into this init.
                    if (cs == SystemInitControl.class)
                        continue;
                    Method method = cs.getMethod("init");
                    // The null receiver works only for static methods.
                    method.invoke(null);
                } catch (ClassNotFoundException e) {
                    SystemLog.ERROR().error("预加载包错误:" + aClass, e);
                } catch (Exception e) {
                    SystemLog.ERROR().error("预加载包错误:" + aClass + "  执行错误", e);
                }
            }
        } catch (IOException e) {
            SystemLog.ERROR().error("预加载包错误", e);
        }
    }
}
