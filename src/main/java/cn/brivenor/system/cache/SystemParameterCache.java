/*
 * Loads the system parameters that apply to the current site into a static map keyed by name and
 * registers the single instance with UtilSystemCache. With no current site, only the shared rows
 * with siteId 0 are loaded, so SiteCache.init has to run first. The one-argument lookups assert
 * the name exists and throw IllegalArgumentException otherwise. The two-argument lookup returns
 * the given default instead.
 */
package cn.brivenor.system.cache;

import cn.brivenor.database.run.read.Select;
import cn.brivenor.entity.defaults.SystemParameter;
import cn.brivenor.system.log.LogType;
import cn.brivenor.system.log.SystemLog;
import cn.brivenor.util.system.interfaces.UtilSystemParameterInterface;
import cn.brivenor.util.system.util.UtilSystemCache;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.Assert;

public class SystemParameterCache implements UtilSystemParameterInterface {
    private static final ConcurrentHashMap<String, SystemParameter> systemParameterMap = new ConcurrentHashMap<>();
    private static final SystemParameterCache systemParameterCache = new SystemParameterCache();

    public static void init() {
        long s = System.currentTimeMillis();
        SystemLog.LOG(LogType.DEFAULT).info("初始化系统参数");
        Select<SystemParameter> util = new Select<SystemParameter>() {
        };
        if (SiteCache.currentSite != null)
            util.setWhere("isDelete=0 and (siteId=0 or FIND_IN_SET(" + SiteCache.currentSite.getId() + ",siteId))");
        else
            util.setWhere("isDelete=0 and siteId=0");
        util.setRemove(new String[]{"siteId"});
        List<SystemParameter> list = util.run();
        // New rows are put over the old ones and names no longer loaded are dropped afterwards, so
        // lookups made during a reload still find their parameter.
        Set<String> names = new HashSet<>();
        if (list != null) {
            for (SystemParameter systemParameter : list) {
                // When two rows share a name, for example a shared one and a site-specific one,
                // the one read last wins.
                systemParameterMap.put(systemParameter.getName(), systemParameter);
                names.add(systemParameter.getName());
            }
        }
        systemParameterMap.keySet().retainAll(names);
        UtilSystemCache.init(systemParameterCache);
        SystemLog.LOG(LogType.DEFAULT).info("初始化系统参数完成:" + (System.currentTimeMillis() - s));
    }

    @Override
    public String getSystemParameterValue(String name) {
        return getParameterValue(name);
    }

    @Override
    public String getSystemParameterValue(String name, String def) {
        return getParameterValue(name, def);
    }

    @Override
    public JSONObject systemParameterToJSONObject(String name) {
        // getParameter asserts first, so an unknown name fails there instead of on toJSONObject.
        return SystemParameterCache.getParameter(name).toJSONObject();
    }

    public static String getParameterValue(String name) {
        SystemParameter systemParameter = systemParameterMap.get(name);
        Assert.notNull(systemParameter, "not find " + name);
        return systemParameter.getValue();
    }

    public static String getParameterValue(String name, String def) {
        SystemParameter systemParameter = systemParameterMap.get(name);
        if (systemParameter == null) {
            // An unknown name gives def; a known one hands def on to the parameter's own getValue.
            return def;
        }
        return systemParameter.getValue(def);
    }

    public static SystemParameter getParameter(String name) {
        SystemParameter systemParameter = systemParameterMap.get(name);
        Assert.notNull(systemParameter);
        return systemParameter;
    }
}
