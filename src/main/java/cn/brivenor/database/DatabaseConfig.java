/*
 * Reads two JSON resources named by properties. The first holds the JDBC url, user and password,
 * which dataSource turns into the DataSource bean. The second maps entity simple class names to
 * table names, and getTable serves that map. The map is loaded once after injection, so getTable
 * works only after this bean is initialized.
 */
package cn.brivenor.database;

import cn.brivenor.common.CommonPropertiesFinal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.util.StreamUtils;

/**
 * 数据源与实体表映射, 读取 database.dbConfigPath 和 database.configJsonPath
 */
@Configuration
public class DatabaseConfig {

    @Value("${" + CommonPropertiesFinal.DATABASE_DB_CONFIG_PATH + "}")
    private Resource dbConfig;

    @Value("${" + CommonPropertiesFinal.DATABASE_CONFIG_JSON_PATH + ":" + CommonPropertiesFinal.DATABASE_CONFIG_JSON_PATH_DEFAULT_VALUE + "}")
    private Resource entityMapper;

    /**
     * 实体类名 -> 表名
     */
    private JSONObject tables;

    @PostConstruct
    void loadTables() throws IOException {
        tables = read(entityMapper);
    }

    @Bean
    public DataSource dataSource() throws IOException {
        JSONObject db = read(dbConfig);
        return DataSourceBuilder.create().url(db.getString("url"))
                .username(db.getString("user")).password(db.getString("password")).build();
    }

    /**
     * Looks the class up by simple name only, so two entity classes with the same simple name
     * share one table; an unmapped class yields null.
     */
    public String getTable(Class<?> entity) {
        return tables.getString(entity.getSimpleName());
    }

    /**
     * Reads the whole resource as UTF-8 and parses it as one JSON object; the stream is closed
     * even when parsing fails.
     */
    private static JSONObject read(Resource resource) throws IOException {
        try (InputStream in = resource.getInputStream()) {
            return JSON.parseObject(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
        }
    }
}
