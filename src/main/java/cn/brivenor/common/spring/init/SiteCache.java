/*
 * Caches the undeleted site_info rows by tag and by id, and picks out the row for this running
 * system as currentSite. The other init classes read currentSite to filter their own queries. init
 * loads the rows and sets currentSite. When currentSite is found, it records this instance in that
 * row's run_ing JSON array with a status, start time and active profile. It then registers the
 * bean with UtilSystemCache. saveSiteRunIng is the write path that PageTemplateCache's refresh
 * tasks use to report results back into run_ing. All lookups go through getSiteInfo(String), which
 * refuses to work when the site-cache property is off.
 */
package cn.brivenor.common.spring.init;

import cn.brivenor.common.spring.ServiceInfoUtil;
import cn.brivenor.database.run.read.Select;
import cn.brivenor.database.run.write.Update;
import cn.brivenor.entity.defaults.SiteInfo;
import cn.brivenor.system.SystemBean;
import cn.brivenor.system.log.LogType;
import cn.brivenor.system.log.SystemLog;
import cn.brivenor.system.pool.DefaultExecutor;
import cn.brivenor.util.system.interfaces.UtilSiteCacheInterface;
import cn.brivenor.util.system.util.UtilSystemCache;
import cn.brivenor.util.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;

/**
 * site_info缓存工具
 */
@Configuration
public class SiteCache implements UtilSiteCacheInterface {

    /**
     * Defaults to false; with it off, init loads nothing and every tag lookup throws.
     */
    @Value("${site-cache:false}")
    private boolean cache;
    /**
     * Row whose tag equals the system tag, or null; PageTemplateCache and SystemParameterCache use
     * its id in their site filters.
     */
    public static SiteInfo currentSite;

    private static SiteCache beanSiteCache;

    /**
     * Tag to site row; it is the map every lookup finally reads.
     */
    private static final ConcurrentHashMap<String, SiteInfo> siteMap = new ConcurrentHashMap<>();
    /**
     * 站点id 标识
     */
    private static final ConcurrentHashMap<Integer, String> siteId = new ConcurrentHashMap<>();

    /**
     * Must run before the template and parameter caches, because they read currentSite.
     */
    static void init() {
        beanSiteCache = SpringUtil.getBean(SiteCache.class);
        if (!beanSiteCache.cache) {
            return;
        }
        long s = System.currentTimeMillis();
        SystemLog.LOG(LogType.DEFAULT).info("初始化站点信息");
        Select<SiteInfo> util = new Select<SiteInfo>() {
        };
        util.setWhere("isDelete=0");
        List<SiteInfo> list = util.run();
        SiteInfo current = null;
        Set<Integer> ids = new HashSet<>();
        if (list != null) {
            for (SiteInfo siteInfo : list) {
                // The row whose tag matches this system's tag becomes currentSite; if none
                // matches, there is no current site.
                if (siteInfo.getTag().equals(SystemBean.getInstance().getSystemTag())) {
                    current = siteInfo;
                }
                // Both maps are filled from the same row so an id lookup always resolves through a
                // tag present in siteMap.
                siteId.put(siteInfo.getId(), siteInfo.getTag());
                ids.add(siteInfo.getId());
                siteMap.put(siteInfo.getTag(), siteInfo);
            }
        }
        // Rows are put over the old ones and sites no longer loaded are dropped afterwards, so
        // lookups made during a reload still find them.
        siteId.keySet().retainAll(ids);
        // Tags are kept only if some id still maps to them, which prunes siteMap in step with
        // siteId.
        siteMap.keySet().retainAll(siteId.values());
        currentSite = current;
        if (currentSite == null) {
            SystemLog.LOG(LogType.DEFAULT).info("没有找到本站点对应数据,请检查tag 是否正确");
        } else {
            // Runs only when this system's site was found, because it writes into that row.
            initSiteRunIng();
        }
        // Registers the bean with UtilSystemCache after each load.
        UtilSystemCache.init(beanSiteCache);
        SystemLog.LOG(LogType.DEFAULT).info("初始化系站点信息完成:" + (System.currentTimeMillis() - s));
    }

    @Override
    public String getSiteUrl(String tag) {
        // Inherits getSiteInfo's failures: an unknown tag or a disabled cache throws instead of
        // returning null.
        return getSiteInfo(tag).getUrl();

    }

    @Override
    public String getLocalPath(String tag) {
        return getSiteInfo(tag).getLocalPath();
    }

    public void execute(Runnable command) {
        DefaultExecutor.DEFAULT_EXECUTOR.execute(command);
    }

    @Override
    public int getCurrentSiteId() {
        if (currentSite == null) {
            // -1 stands for no current site, e.g. when no row's tag matched or init returned early
            // with the cache off.
            return -1;
        }
        return currentSite.getId();
    }

    public String getElTag(String tag) {
        return getSiteInfo(tag).getElTag();
    }

    /**
     * For "1,5" with site 5 unknown the result is the name of site 1 followed by a trailing comma,
     * because the separator is appended before the lookup; "0" returns the label for all sites.
     */
    public String parseSiteName(String siteIds) {
        if ("0".equals(siteIds)) {
            return "全部站点";
        }
        String[] ids = StringUtil.StringToArray(siteIds);
        if (ids == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i != 0) {
                stringBuilder.append(",");
            }
            SiteInfo siteInfo = getSiteInfo(StringUtil.parseInt(ids[i]));
            if (siteInfo != null) {
                stringBuilder.append(siteInfo.getName());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 根据 标识获取站点信息
     *
     * @param tag 标识
     * @return SiteInfo
     */
    public static SiteInfo getSiteInfo(String tag) {
        // Fetched lazily because this static method can be called before init has stored the bean.
        if (beanSiteCache == null) {
            beanSiteCache = SpringUtil.getBean(SiteCache.class);
        }
        if (!beanSiteCache.cache) {
            throw new RuntimeException("please on siteCache");
        }
        SiteInfo siteInfo = siteMap.get(tag);
        // Assert.notNull throws IllegalArgumentException with this message for an unknown tag.
        Assert.notNull(siteInfo, String.format("没有找到对应%s站点", tag));
        return siteInfo;
    }

    /**
     * 根据站点id获取站点信息
     *
     * @param id 站点id
     * @return SiteInfo
     */
    public static SiteInfo getSiteInfo(int id) {
        // An unknown id gives null rather than an exception; with the cache off siteId stays
        // empty, so this also returns null instead of reaching the throw.
        String tag = siteId.get(id);
        if (tag == null) {
            return null;
        }
        return getSiteInfo(tag);
    }

    /**
     * Only the database row is written here; the in-memory currentSite is not refreshed. If the
     * service url cannot be resolved, the error is logged and the row stays unchanged.
     */
    private static void initSiteRunIng() {
        try {
            String serviceUrl = ServiceInfoUtil.getServiceUrl();
            SystemLog.LOG().info("url:" + serviceUrl);
            JSONArray jsonArray = currentSite.runIngToJSONArray();
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            boolean find = false;
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                String url = jsonObject.getString("url");
                // An instance is identified by its service url, so a restart at the same url
                // reuses its entry instead of adding another.
                if (serviceUrl.equals(url)) {
                    find = true;
                    jsonObject.put("startTime", System.currentTimeMillis());
                    jsonObject.put("status", true);
                    // Only the first entry with this url is refreshed.
                    break;
                }
            }
            if (!find) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", serviceUrl);
                jsonObject.put("active", SystemBean.getInstance().getActive().toString());
                jsonObject.put("startTime", System.currentTimeMillis());
                jsonObject.put("status", true);
                jsonArray.add(jsonObject);
            }
            Update<SiteInfo> update = new Update<SiteInfo>() {
            };
            update.setKeyColumn("tag");
            // The api_token stored here is the token refreshCaChe(int) later sends to this
            // instance.
            update.putUpdate("api_token", SystemBean.getInstance().systemApiToken);
            update.setKeyValue(currentSite.getTag());
            update.putUpdate("run_ing", jsonArray.toString());
            update.run();
        } catch (UnknownHostException e) {
            SystemLog.ERROR().error("获取站点url ", e);
        }
    }

    public static void saveSiteRunIng(JSONObject objects, String tag) {
        Assert.notNull(objects);
        // Class-level lock around the read-modify-write of run_ing, so refresh tasks finishing at
        // the same time on the executor do not overwrite each other's entries.
        synchronized (SiteCache.class) {
            Select<SiteInfo> select = new Select<SiteInfo>() {
            };
            select.setKeyColumn("tag");
            select.setKeyValue(tag);
            select.setColumns("run_ing");
            // 3: 单个字符串结果
            select.setResultType(3);
            String result = select.run();
            // parseArray returns null for a null or empty column: no entry to update.
            JSONArray jsonArray = JSONArray.parseArray(result);
            String siteUrl = objects.getString("url");
            if (siteUrl == null || jsonArray == null) {
                return;
            }
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String url = jsonObject.getString("url");
                if (!siteUrl.equals(url)) {
                    continue;
                }
                // Only msg, refreshCaChe and status are copied; the stored url, active and
                // startTime stay as they are.
                jsonObject.put("msg", objects.getString("msg"));
                jsonObject.put("refreshCaChe", objects.getLongValue("refreshCaChe"));
                jsonObject.put("status", objects.getBooleanValue("status"));
                Update<SiteInfo> update = new Update<SiteInfo>() {
                };
                update.setKeyColumn("tag");
                update.setKeyValue(tag);
                update.putUpdate("run_ing", jsonArray.toString());
                update.syncRun();
                break;
            }
        }
    }
}
