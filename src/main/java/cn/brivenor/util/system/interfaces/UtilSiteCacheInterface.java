/*
 * Site lookups by tag, and the current site's id, for the utility layer.
 */
package cn.brivenor.util.system.interfaces;

/**
 * 站点缓存
 */
public interface UtilSiteCacheInterface {

    String getSiteUrl(String tag);

    String getLocalPath(String tag);

    int getCurrentSiteId();
}
