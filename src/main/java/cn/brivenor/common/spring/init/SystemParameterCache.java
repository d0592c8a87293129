/*
 * Holds the undeleted system_parameter rows that apply to this site, keyed by parameter name, and
 * serves them to the util layer through UtilSystemParameterInterface. init loads them only when
 * the system-parameter-cache property is true. It should run after SiteCache.init so that
 * site-specific rows are included; without a current site only shared rows are loaded. The
 * instance methods pass to the static getters, which either throw on a missing name or fall back
 * to a default.
 */
package cn.brivenor.common.spring.init;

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

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;

/**
 * system_parameter 缓存
 */
@Configuration
public class SystemParameterCache implements UtilSystemParameterInterface {

    /**
     * Parameter name to row; if two loaded rows share a name, the one read later wins.
     */
    private static final ConcurrentHashMap<String, SystemParameter> systemParameterMap = new ConcurrentHashMap<>();

    private static SystemParameterCache systemParameterCache;

    @Value("${system-parameter-cache:false}")
    private boolean cache;

    /**
     * The bean is fetched lazily and kept so that repeated calls reuse it.
     */
    static void init() {
        if (systemParameterCache == null) {
            systemParameterCache = SpringUtil.getBean(SystemParameterCache.class);
        }
        if (!systemParameterCache.cache) {
            return;
        }
        long s = System.currentTimeMillis();
        SystemLog.LOG(LogType.DEFAULT).info("初始化系统参数");
        Select<SystemParameter> util = new Select<SystemParameter>() {
        };
        // siteId=0 rows are shared by all sites; FIND_IN_SET adds the rows listing the current
        // site's id.
        if (SiteCache.currentSite != null) {
            util.setWhere("isDelete=0 and (siteId=0 or FIND_IN_SET(" + SiteCache.currentSite.getId() + ",siteId))");
        } else {
            util.setWhere("isDelete=0 and siteId=0");
        }
        util.setRemove(new String[]{"siteId"});
        List<SystemParameter> list = util.run();
        // New rows are put over the old ones and names no longer loaded are dropped afterwards, so
        // lookups made during a reload still find their parameter.
        Set<String> names = new HashSet<>();
        if (list != null) {
            for (SystemParameter parameter : list) {
                systemParameterMap.put(parameter.getName(), parameter);
                names.add(parameter.getName());
            }
        }
        systemParameterMap.keySet().retainAll(names);
        // Registers the bean with UtilSystemCache after each load.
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
        // getParameter throws for an unknown name, so this never returns a JSON object for a
        // missing parameter.
        return getParameter(name).toJSONObject();
    }

    /**
     * 获取对应的配置值
     *
     * @param name name
     * @return ok
     */
    public static String getParameterValue(String name) {
        SystemParameter systemParameter = systemParameterMap.get(name);
        // A missing name throws IllegalArgumentException with a "not find" message instead of
        // returning null.
        Assert.notNull(systemParameter, "not find " + name);
        return systemParameter.getValue();
    }

    /**
     * 获取对应的配置值
     *
     * @param name name
     * @param def  none def
     * @return ok
     */
    public static String getParameterValue(String name, String def) {
        SystemParameter systemParameter = systemParameterMap.get(name);
        if (systemParameter == null) {
            // The default is returned both when the name is unknown and, through getValue(def),
            // for a row that exists.
            return def;
        }
        return systemParameter.getValue(def);
    }

    /**
     * 获取配置对象
     *
     * @param name name
     * @return ok
     */
    public static SystemParameter getParameter(String name) {
        SystemParameter systemParameter = systemParameterMap.get(name);
        // Like getParameterValue(String), a missing name throws, but the exception carries no
        // message.
        Assert.notNull(systemParameter);
        return systemParameter;
    }
}
