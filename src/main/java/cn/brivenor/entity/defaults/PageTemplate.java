/*
 * Holds a page template's content, site id and parent page, exposing the content three ways:
 * passed through StringUtil.compileHtml by getContent, raw by getContentHtml, or with "<br>"
 * turned back into newlines by getSaveContent. getName makes the inherited name start with a
 * slash.
 */
package cn.brivenor.entity.defaults;

import cn.brivenor.entity.base.AdminOptBaseEntity;
import cn.brivenor.util.util.StringUtil;

public class PageTemplate extends AdminOptBaseEntity {
    /**
     * 模版内容
     */
    private String content;
    /**
     * 站点id
     */
    private String siteId;

    // 父级 页面
    private int parent;

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getContent() {
        return StringUtil.compileHtml(content);
    }

    public String getContentHtml() {
        return content;
    }

    /**
     * The inverse of line breaks rendered as "<br>": a stored "a<br>b" comes back as "a" and "b"
     * on two lines, ready for saving.
     */
    public String getSaveContent() {
        return StringUtil.convertNULL(content).replaceAll("<br>", "\n");
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getName() {
        String name = super.getName();
        // A name such as "index" becomes "/index", and setName writes it back so later reads find
        // the slash already there; a name that already starts with "/" or that StringUtil.isEmpty
        // rejects is returned unchanged.
        if (!StringUtil.isEmpty(name) && !name.startsWith("/")) {
            name = String.format("/%s", name);
            setName(name);
        }
        return name;
    }
}
