/*
 * Keeps the Velocity template directory in step with the page_template rows that apply to the
 * current site, and asks running instances of the sites that use a template to refresh their own
 * copies. init does one full rewrite at startup. It does so only when the page-template-cache
 * property is true, SiteCache.init has already set currentSite, and a Velocity path is configured.
 * refreshCaChe(boolean...) queries the templates, wipes the directory and writes one file per row.
 * refreshCaChe(int) finds the sites a template belongs to and posts to each live, non-prod
 * instance on the shared executor, recording each reply through SiteCache.saveSiteRunIng.
 */
package cn.brivenor.common.spring.init;

import cn.brivenor.database.run.read.Select;
import cn.brivenor.entity.defaults.PageTemplate;
import cn.brivenor.entity.defaults.SiteInfo;
import cn.brivenor.system.SystemBean;
import cn.brivenor.system.log.LogType;
import cn.brivenor.system.log.SystemLog;
import cn.brivenor.system.pool.DefaultExecutor;
import cn.brivenor.util.net.http.HttpUtil;
import cn.brivenor.util.util.StringUtil;
import cn.brivenor.util.util.file.FileUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * 页面模板缓存处理
 */
@Configuration
public class PageTemplateCache {

    /**
     * Defaults to false when the property is absent, which turns init into a no-op.
     */
    @Value("${page-template-cache:false}")
    private boolean cache;

    /**
     * Static handle to the Spring bean so the static init can read the injected flag; it is
     * fetched lazily on first use.
     */
    private static PageTemplateCache pageTemplateCache;

    /**
     * Removes the whole directory, so templates deleted or moved to another site in the database
     * also disappear from disk on the next rewrite.
     */
    private static void deleteCache() {
        SystemLog.LOG().info("删除：" + SystemBean.getInstance().VelocityPath);
        FileUtil.deleteDir(SystemBean.getInstance().VelocityPath);
    }

    /**
     * Depends on SiteCache.init having run first: with no currentSite it returns without touching
     * the directory.
     */
    static void init() {
        if (pageTemplateCache == null) {
            pageTemplateCache = SpringUtil.getBean(PageTemplateCache.class);
        }
        if (!pageTemplateCache.cache) {
            return;
        }
        if (SiteCache.currentSite == null) {
            return;
        }
        if (StringUtil.isEmpty(SystemBean.getInstance().VelocityPath)) {
            return;
        }
        long s = System.currentTimeMillis();
        SystemLog.LOG(LogType.DEFAULT).info("加载页面模板");
        if (SiteCache.currentSite == null) {
            SystemLog.LOG(LogType.DEFAULT).info("没有对应站点信息无法加载站点页面模板");
            return;
        }
        refreshCaChe(false);
        SystemLog.LOG(LogType.DEFAULT).info("加载页面模板结束：" + (System.currentTimeMillis() - s));
    }

    /**
     * 刷新缓存
     *
     * @param args 参数
     */
    public static void refreshCaChe(boolean... args) {
        if (args == null) {
            SystemLog.LOG(LogType.DEFAULT).info("刷新页面模板缓存");
        }
        Select<PageTemplate> util = new Select<PageTemplate>() {
        };
        // siteId=0 marks a template shared by all sites; otherwise FIND_IN_SET matches the current
        // id inside a comma-separated list, e.g. id 3 matches siteId "1,3" but not "13".
        util.setWhere("isDelete=0 and (siteId=0 or FIND_IN_SET(" + SiteCache.currentSite.getId() + ",siteId))");
        util.setRemove(new String[]{"siteId"});
        List<PageTemplate> list = util.run();
        // A null result returns before deleteCache, so the existing files stay when the query
        // gives nothing back.
        if (list == null) {
            return;
        }
        deleteCache();
        for (PageTemplate template : list) {
            try {
                // The path is built by plain concatenation, so VelocityPath must already end with
                // a separator; template "index" becomes VelocityPath + "index" + velocitySuffix.
                FileUtil.writeFile(SystemBean.getInstance().VelocityPath + template.getName() + SystemBean.getInstance().velocitySuffix, template.getContent());
            } catch (IOException e) {
                // A failed write is only logged, and the loop goes on with the remaining
                // templates.
                SystemLog.LOG().error("写入文件错误", e);
            }
        }
    }

    /**
     * 刷新模板对应的上的站点
     *
     * @param templateId id
     */
    public static void refreshCaChe(int templateId) {
        Select<PageTemplate> select = new Select<PageTemplate>() {
        };
        select.setKeyColumn("id");
        select.setKeyValue(templateId);
        select.setColumns("siteId");
        // 3: 单个字符串结果
        select.setResultType(3);
        // Holds the template's siteId column as one string, either "0" or a comma-separated id
        // list.
        String siteId = select.run();
        if (StringUtil.isEmpty(siteId)) {
            return;
        }
        Select<SiteInfo> siteInfoSelect = new Select<SiteInfo>() {
        };

        // "0" means the template belongs to every site, so all undeleted sites are loaded; any
        // other value is placed directly inside IN(...).
        if ("0".equals(siteId)) {
            siteInfoSelect.setWhere("IsDelete=0");
        } else {
            siteInfoSelect.setWhere("isDelete=0 and id in(" + siteId + ")");
        }
        siteInfoSelect.setColumns("run_ing,tag,api_token");
        // 2: Map 列表结果
        siteInfoSelect.setResultType(2);
        List<Map<String, Object>> siteInfos = siteInfoSelect.run();
        if (siteInfos == null) {
            return;
        }
        for (Map<String, Object> map : siteInfos) {
            // run_ing holds a JSON array with one object per running instance of the site, as
            // written by SiteCache.initSiteRunIng.
            Object value = map.get("run_ing");
            if (value == null)
                continue;
            String json = value.toString();
            JSONArray jsonArray = JSONArray.parseArray(json);
            if (jsonArray == null)
                continue;
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject == null)
                    continue;
                // getBooleanValue gives false for a missing key, so entries without a status, or
                // marked failed by an earlier refresh, are skipped.
                boolean status = jsonObject.getBooleanValue("status");
                if (!status) {
                    continue;
                }
                // The stored active name must match an enum constant exactly, because valueOf
                // throws otherwise.
                SystemBean.Active active = SystemBean.Active.valueOf(jsonObject.getString("active"));
                if (active == SystemBean.Active.prod) {
                    continue;
                }
                // Runs on the shared executor, so this method returns before any instance has been
                // contacted; the lambda keeps its own jsonObject and map for the later write.
                DefaultExecutor.DEFAULT_EXECUTOR.execute(() -> {
                    String url = jsonObject.getString("url");
                    List<NameValuePair> nameValuePairList = new ArrayList<>();
                    nameValuePairList.add(new BasicNameValuePair("token", (String) map.get("api_token")));
                    String msg;
                    try {
                        String root = url.startsWith("http") ? "" : "http://";
                        String reqUrl = String.format("%s%s/%s/%s", root, url, "sys", "page_cache");
                        SystemLog.LOG().info("刷新页面缓存：" + reqUrl);
                        msg = HttpUtil.doPost(reqUrl, nameValuePairList, "UTF-8");
                    } catch (Exception e) {
                        SystemLog.ERROR().error("刷新站点页面缓存失败", e);
                        msg = e.getMessage();
                        // A failed call marks the entry as down, so later refreshes skip that
                        // instance until it restarts and SiteCache.initSiteRunIng sets status back
                        // to true.
                        jsonObject.put("status", false);
                    }
                    jsonObject.put("msg", msg);
                    jsonObject.put("refreshCaChe", System.currentTimeMillis());
                    // saveSiteRunIng re-reads the row and copies only msg, refreshCaChe and status
                    // into the entry with the same url.
                    SiteCache.saveSiteRunIng(jsonObject, (String) map.get("tag"));
                });
            }
        }
    }
}
