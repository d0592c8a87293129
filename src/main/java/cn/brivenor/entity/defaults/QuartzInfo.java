package cn.brivenor.entity.defaults;

import cn.brivenor.common.spring.init.SiteCache;
import cn.brivenor.entity.base.BaseJobEntity;
import cn.brivenor.util.util.StringUtil;

public class QuartzInfo extends BaseJobEntity {
    /**
     * 所在组
     */
    private String groupName;
    /**
     * 站点id 如果不填写则为全部站点
     */
    private String siteId;

    private SiteInfo site;

    /**
     * A siteId that parses to 0 means the job applies to all sites; otherwise the name comes from
     * the cached site, or is null when no cached site has that id.
     */
    public String getSiteName() {
        int id = StringUtil.parseInt(siteId);
        if (id == 0) {
            return "所有站点";
        }
        if (site == null) {
            site = SiteCache.getSiteInfo(id);
        }
        return site == null ? null : site.getName();
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
