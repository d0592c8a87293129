/*
 * Loads the current site's page templates from the database into the Velocity template directory,
 * and tells running instances of the affected sites to refresh their page cache. init wipes the
 * directory and writes one file per template, so it needs SiteCache.init to have set currentSite
 * first. refreshCaChe finds which sites a template belongs to and reads each site's run_ing JSON
 * list of instances. For every instance marked running and not prod, it posts asynchronously to
 * that instance's sys/page_cache endpoint. The outcome is stored back through
 * SiteCache.saveSiteRunIng.
 */
package cn.brivenor.system.cache;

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

public class PageTemplateCache {

    private static void deleteCache() {
        SystemLog.LOG().info("删除：" + SystemBean.getInstance().VelocityPath);
        FileUtil.deleteDir(SystemBean.getInstance().VelocityPath);
    }

    public static void init() {
        // Without a current site or a configured template directory, nothing is deleted or
        // written.
        if (SiteCache.currentSite == null)
            return;
        if (StringUtil.isEmpty(SystemBean.getInstance().VelocityPath))
            return;
        long s = System.currentTimeMillis();
        SystemLog.LOG(LogType.DEFAULT).info("加载页面模板");
        if (SiteCache.currentSite == null) {
            SystemLog.LOG(LogType.DEFAULT).info("没有对应站点信息无法加载站点页面模板");
            return;
        }
        Select<PageTemplate> util = new Select<PageTemplate>() {
        };
        // FIND_IN_SET matches the id inside a comma-separated siteId, so site 3 matches "1,3,5",
        // while siteId 0 marks templates shared by every site.
        util.setWhere("isDelete=0 and (siteId=0 or FIND_IN_SET(" + SiteCache.currentSite.getId() + ",siteId))");
        util.setRemove(new String[]{"siteId"});
        List<PageTemplate> list = util.run();
        // A null result keeps the old files, but an empty list still wipes the directory; deleting
        // first drops files of templates no longer selected.
        if (list != null) {
            deleteCache();
            for (PageTemplate template : list) {
                try {
                    // The path is plain concatenation, so VelocityPath must end with a separator:
                    // "/tpl/" + "index" + ".vm" gives "/tpl/index.vm". A failed write is logged
                    // and the loop goes on with the next template.
                    FileUtil.writeFile(SystemBean.getInstance().VelocityPath + template.getName() + SystemBean.getInstance().velocitySuffix, template.getContent());
                } catch (IOException e) {
                    SystemLog.LOG().error("写入文件错误", e);
                }
            }
        }
        SystemLog.LOG(LogType.DEFAULT).info("加载页面模板结束：" + (System.currentTimeMillis() - s));
    }

    /**
     * 刷新缓存
     *
     * @param templateId 模板id
     */
    public static void refreshCaChe(int templateId) {
        Select<PageTemplate> select = new Select<PageTemplate>() {
        };
        select.setKeyColumn("id");
        select.setKeyValue(templateId);
        select.setColumns("siteId");
        select.setResultType(3);
        // The assignment shows this select yields the template's raw siteId column as one String.
        String siteId = select.run();
        // An unknown template id or an empty siteId ends the refresh with nothing sent.
        if (StringUtil.isEmpty(siteId))
            return;
        Select<SiteInfo> siteInfoSelect = new Select<SiteInfo>() {
        };
        // "0" means the template is shared, so every non-deleted site is notified; otherwise the
        // comma list goes straight into IN, e.g. "1,3" gives id in(1,3).
        if ("0".equals(siteId)) {
            siteInfoSelect.setWhere("IsDelete=0");
        } else {
            siteInfoSelect.setWhere("isDelete=0 and id in(" + siteId + ")");
        }
        siteInfoSelect.setColumns("run_ing,tag,api_token");
        siteInfoSelect.setResultType(2);
        // Each row is a column map holding run_ing, tag and api_token.
        List<Map<String, Object>> siteInfos = siteInfoSelect.run();
        if (siteInfos == null) {
            return;
        }
        for (Map<String, Object> map : siteInfos) {
            Object value = map.get("run_ing");
            if (value == null) {
                continue;
            }
            String json = value.toString();
            // run_ing is the JSON array of instance entries that SiteCache.initSiteRunIng keeps,
            // with url, active, startTime and status.
            JSONArray jsonArray = JSONArray.parseArray(json);
            if (jsonArray == null) {
                continue;
            }
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                // getBooleanValue yields false when status is absent, so entries without it are
                // skipped like stopped ones.
                boolean status = jsonObject.getBooleanValue("status");
                if (!status) {
                    continue;
                }
                // Enum.valueOf throws when active is missing or names no constant, which ends the
                // whole refresh loop.
                SystemBean.Active active = SystemBean.Active.valueOf(jsonObject.getString("active"));
                if (active == SystemBean.Active.prod) {
                    continue;
                }
                // 通知非生产环境的运行实例刷新页面缓存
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
                        // A failed call marks the entry stopped, so later refreshes skip it until
                        // that instance restarts and initSiteRunIng sets status true again.
                        jsonObject.put("status", false);
                    }
                    jsonObject.put("msg", msg);
                    jsonObject.put("refreshCaChe", System.currentTimeMillis());
                    // jsonObject belongs to this site's parsed array, and saveSiteRunIng copies
                    // its msg, refreshCaChe and status onto the stored entry with the same url.
                    SiteCache.saveSiteRunIng(jsonObject, (String) map.get("tag"));
                });
            }
        }
    }
}
