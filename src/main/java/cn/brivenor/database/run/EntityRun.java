package cn.brivenor.database.run;

import cn.brivenor.common.spring.init.SpringUtil;
import cn.brivenor.database.DatabaseConfig;

import java.lang.reflect.ParameterizedType;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base of the statements: the entity comes from the type argument of {@code new Select<Entity>() {}},
 * its table from the entity map.
 */
public abstract class EntityRun<T> {

    protected final Class<T> entityClass;

    protected String keyColumn;

    protected Object keyValue;

    @SuppressWarnings("unchecked")
    protected EntityRun() {
        // Works only from a subclass with a concrete type argument, e.g. new Select<Site>() {}. A
        // plain new Select<Site>() yields the type variable T, and the cast throws
        // ClassCastException.
        entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public void setKeyColumn(String keyColumn) {
        this.keyColumn = keyColumn;
    }

    public void setKeyValue(Object keyValue) {
        this.keyValue = keyValue;
    }

    /**
     * Looked up on every call. Gives null if the entity has no table in the map.
     */
    protected String table() {
        return SpringUtil.getBean(DatabaseConfig.class).getTable(entityClass);
    }

    protected JdbcTemplate jdbc() {
        return SpringUtil.getBean(JdbcTemplate.class);
    }
}
