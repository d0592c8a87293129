package cn.brivenor.common;

/**
 * 用到的properties变量
 */
public abstract class CommonPropertiesFinal {

    /**
     * 数据库注册key
     */
    public static final String DATABASE = "database";

    /**
     * 数据库配置文件路劲
     */
    public static final String DATABASE_CONFIG_JSON_PATH = DATABASE + ".configJsonPath";
    /**
     * 数据库数据源配置json 配置
     */
    public static final String DATABASE_DB_CONFIG_PATH = DATABASE + ".dbConfigPath";

    /**
     * 默认配置文件
     */
    public static final String DATABASE_CONFIG_JSON_PATH_DEFAULT_VALUE = "classpath:entity-mapper.json";


}
