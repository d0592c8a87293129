/*
 * Caches every non-deleted site in memory, keyed by tag and by id, and picks as currentSite the
 * site whose tag equals this system's tag. init reloads both maps and then registers the single
 * instance with UtilSystemCache, so the interface getters can be reached from there. When a
 * current site is found, init also records this instance in the site's run_ing JSON column
 * together with the system API token. saveSiteRunIng is the write path for refresh results coming
 * from PageTemplateCache. Its class lock keeps the read-modify-write of run_ing from interleaving.
 * Other caches read currentSite, so init has to run before them.
 */
package cn.brivenor.system.cache;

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

import org.springframework.util.Assert;

/**
 * 站点id和对应标记 加载缓存
 */
public class SiteCache implements UtilSiteCacheInterface {

    /**
     * Set only by init; it stays null when no loaded site carries the system tag, and
     * getCurrentSiteId maps that null to -1.
     */
    public static SiteInfo currentSite;
    private static final ConcurrentHashMap<String, SiteInfo> siteMap = new ConcurrentHashMap<>();
    /**
     * Maps id to tag; getSiteInfo(int) goes through this tag into siteMap, so the two maps must
     * agree.
     */
    private static final ConcurrentHashMap<Integer, String> siteId = new ConcurrentHashMap<>();

    /**
     * The one instance handed to UtilSystemCache on every init.
     */
    private static final SiteCache siteCache = new SiteCache();

    public static void init() {
        long s = System.currentTimeMillis();
        SystemLog.LOG(LogType.DEFAULT).info("初始化站点信息");
        Select<SiteInfo> util = new Select<SiteInfo>() {
        };
        util.setWhere("isDelete=0");
        List<SiteInfo> list = util.run();
        SiteInfo current = null;
        Set<Integer> ids = new HashSet<>();
        if (list != null) {
            for (SiteInfo site : list) {
                if (site.getTag().equals(SystemBean.getInstance().getSystemTag())) {
                    // If several rows carry the system tag, the last one read becomes the current
                    // site.
                    current = site;
                }
                siteId.put(site.getId(), site.getTag());
                ids.add(site.getId());
                siteMap.put(site.getTag(), site);
            }
        }
        // Rows are put over the old ones and sites no longer loaded are dropped afterwards, so
        // lookups made during a reload still find them; no matching row leaves no current site.
        siteId.keySet().retainAll(ids);
        // siteMap is keyed by tag, so it is pruned against the tags that survived in siteId.
        siteMap.keySet().retainAll(siteId.values());
        currentSite = current;
        if (currentSite == null)
            SystemLog.LOG(LogType.DEFAULT).info("没有找到本站点对应数据,请检查tag 是否正确");
        else {
            // run_ing is written only when this instance belongs to a known site.
            initSiteRunIng();
        }
        // Registration happens even without a current site, so lookups by other tags still work.
        UtilSystemCache.init(siteCache);
        SystemLog.LOG(LogType.DEFAULT).info("初始化系站点信息完成:" + (System.currentTimeMillis() - s));
    }

    @Override
    public String getSiteUrl(String tag) {
        // getSiteInfo asserts, so an unknown tag raises IllegalArgumentException instead of giving
        // null.
        return SiteCache.getSiteInfo(tag).getUrl();
    }

    @Override
    public String getLocalPath(String tag) {
        return SiteCache.getSiteInfo(tag).getLocalPath();
    }

    public void execute(Runnable command) {
        DefaultExecutor.DEFAULT_EXECUTOR.execute(command);
    }

    @Override
    public int getCurrentSiteId() {
        if (currentSite == null)
            return -1;
        return currentSite.getId();
    }

    public String getElTag(String tag) {
        return SiteCache.getSiteInfo(tag).getElTag();
    }

    /**
     * @param siteIds 字符串 1,2,3
     * @return String
     */
    public String parseSiteName(String siteIds) {
        if ("0".equals(siteIds)) {
            return "全部站点";
        }
        // An id with no cached site adds no name but keeps its comma, so ids 1, 9 and 2 with 9
        // unknown give "A,,B".
        String[] ids = StringUtil.StringToArray(siteIds);
        if (ids == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            if (i != 0) {
                stringBuffer.append(",");
            }
            SiteInfo siteInfo = SiteCache.getSiteInfo(StringUtil.parseInt(ids[i]));
            if (siteInfo != null) {
                stringBuffer.append(siteInfo.getName());
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 根据标记获取站点信息
     *
     * @param tag 标记
     * @return SiteInfo
     */
    public static SiteInfo getSiteInfo(String tag) {
        SiteInfo siteInfo = siteMap.get(tag);
        Assert.notNull(siteInfo, String.format("没有找到对应%s站点", tag));
        return siteInfo;
    }

    /**
     * 根据id获取站点信息
     *
     * @param id 站点id
     * @return SiteInfo
     */
    public static SiteInfo getSiteInfo(int id) {
        String tag = siteId.get(id);
        // Unlike the tag lookup, an unknown id gives null instead of an exception.
        if (tag == null)
            return null;
        return SiteCache.getSiteInfo(tag);
    }

    private static void initSiteRunIng() {
        try {
            // If the service URL cannot be resolved, the catch below only logs it and run_ing and
            // api_token stay unchanged.
            String serviceUrl = ServiceInfoUtil.getServiceUrl();
            SystemLog.LOG().info("url:" + serviceUrl);
            JSONArray jsonArray = currentSite.runIngToJSONArray();
            if (jsonArray == null)
                jsonArray = new JSONArray();
            boolean find = false;
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                String url = jsonObject.getString("url");
                // Only an exact url match counts; the first match is marked running again with a
                // fresh start time, which also revives an entry set to false by a failed refresh.
                if (serviceUrl.equals(url)) {
                    find = true;
                    jsonObject.put("startTime", System.currentTimeMillis());
                    jsonObject.put("status", true);
                    break;
                }
            }
            if (!find) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", serviceUrl);
                // The stored active profile is what PageTemplateCache reads to skip prod
                // instances.
                jsonObject.put("active", SystemBean.getInstance().getActive().toString());
                jsonObject.put("startTime", System.currentTimeMillis());
                jsonObject.put("status", true);
                jsonArray.add(jsonObject);
            }
            Update<SiteInfo> update = new Update<SiteInfo>() {
            };
            update.setKeyColumn("tag");
            // Each start overwrites the site's api_token with this instance's token, and
            // PageTemplateCache sends that token to every instance of the site.
            update.putUpdate("api_token", SystemBean.getInstance().systemApiToken);
            update.setKeyValue(currentSite.getTag());
            update.putUpdate("run_ing", jsonArray.toString());
            update.run();
        } catch (UnknownHostException e) {
            SystemLog.ERROR().error("获取站点url ", e);
        }
    }

    /**
     * 保存运行站点信息
     *
     * @param objects
     */
    public static void saveSiteRunIng(JSONObject objects, String tag) {
        Assert.notNull(objects);
        // The class lock keeps concurrent refresh callbacks in this JVM from reading the same
        // run_ing and overwriting each other's changes.
        synchronized (SiteCache.class) {
            Select<SiteInfo> select = new Select<SiteInfo>() {
            };
            select.setKeyColumn("tag");
            select.setKeyValue(tag);
            select.setColumns("run_ing");
            select.setResultType(3);
            String result = select.run();
            // A null or empty run_ing value gives a null array: no entry to update.
            JSONArray jsonArray = JSONArray.parseArray(result);
            String siteUrl = objects.getString("url");
            // Without a url there is no entry to match, so nothing is written.
            if (siteUrl == null || jsonArray == null)
                return;
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String url = jsonObject.getString("url");
                if (!siteUrl.equals(url))
                    continue;
                jsonObject.put("msg", objects.getString("msg"));
                // getLongValue gives 0 when refreshCaChe is absent.
                jsonObject.put("refreshCaChe", objects.getLongValue("refreshCaChe"));
                jsonObject.put("status", objects.getBooleanValue("status"));
                Update<SiteInfo> update = new Update<SiteInfo>() {
                };
                update.setKeyColumn("tag");
                update.setKeyValue(tag);
                update.putUpdate("run_ing", jsonArray.toString());
                update.syncRun();
                // Only the first entry with this url is updated; if none matches, the row is not
                // written.
                break;
            }
        }
    }
}
