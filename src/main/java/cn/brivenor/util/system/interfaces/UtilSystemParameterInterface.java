/*
 * Parameter lookups for the utility layer: the raw value, the value with a fallback, or the value
 * parsed as JSON.
 */
package cn.brivenor.util.system.interfaces;

import com.alibaba.fastjson.JSONObject;

/**
 * 系统参数缓存
 */
public interface UtilSystemParameterInterface {

    String getSystemParameterValue(String name);

    String getSystemParameterValue(String name, String def);

    JSONObject systemParameterToJSONObject(String name);
}
