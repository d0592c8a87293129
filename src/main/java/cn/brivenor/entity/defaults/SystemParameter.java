/*
 * One named system parameter; its value can be taken raw, with a fallback for null or empty, or
 * parsed as a JSON object.
 */
package cn.brivenor.entity.defaults;

import cn.brivenor.util.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

/**
 * 系统参数
 */
public class SystemParameter {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * @param def 值为空时返回
     */
    public String getValue(String def) {
        return StringUtil.isEmpty(value) ? def : value;
    }

    public JSONObject toJSONObject() {
        return JSONObject.parseObject(value);
    }
}
