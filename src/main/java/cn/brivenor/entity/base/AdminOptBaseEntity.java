/*
 * Base fields shared by admin-maintained entities; id and createTime have no setters and are
 * filled by Select's reflective row mapping.
 */
package cn.brivenor.entity.base;

/**
 * 后台维护的实体: id, 名称, 创建时间
 */
public class AdminOptBaseEntity {

    private int id;

    private String name;

    private String createTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }
}
