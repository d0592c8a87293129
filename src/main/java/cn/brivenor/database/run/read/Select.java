/*
 * Builds and runs a select on the entity's table from optional settings, then shapes the rows by
 * the chosen result type. By default the column list is the entity's own fields, and rows become
 * entities by matching each column label to a field name through reflection. All settings must be
 * made before run; any failure is logged with the SQL and turned into a null result.
 */
package cn.brivenor.database.run.read;

import cn.brivenor.database.run.EntityRun;
import cn.brivenor.system.log.SystemLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.ClassUtils;

/**
 * 查询: 结果类型 1 实体列表(默认), 2 Map 列表, 3 首行单个字符串
 */
public class Select<T> extends EntityRun<T> {

    private String where;

    private String columns;

    private String[] remove = new String[0];

    private int resultType = 1;

    public void setWhere(String where) {
        this.where = where;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public void setRemove(String[] remove) {
        this.remove = remove;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    /**
     * Conditions are joined with and: the raw where text first, then keyColumn=? bound to
     * keyValue; with neither set, every row is read.
     */
    @SuppressWarnings("unchecked")
    public <R> R run() {
        List<Object> args = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        if (where != null) {
            conditions.add(where);
        }
        if (keyColumn != null) {
            conditions.add(keyColumn + "=?");
            args.add(keyValue);
        }
        Map<String, Field> fields = fields();
        // Example: fields id,name,createTime, where status=1, keyColumn site_id and keyValue 2
        // give select id,name,createTime from t where status=1 and site_id=? with args [2].
        String sql = "select " + (columns != null ? columns : String.join(",", fields.keySet())) + " from " + table()
                + (conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions));
        try {
            if (resultType == 2) {
                return (R) jdbc().queryForList(sql, args.toArray());
            }
            if (resultType == 3) {
                // Type 3 reads only the first column and returns the first row's value, or null
                // when nothing matched, so null here means either no row or an error.
                List<String> values = jdbc().query(sql, (rs, i) -> rs.getString(1), args.toArray());
                return (R) (values.isEmpty() ? null : values.get(0));
            }
            return (R) jdbc().query(sql, (rs, i) -> toEntity(rs, fields), args.toArray());
        } catch (Exception e) {
            SystemLog.ERROR().error("查询错误:" + sql, e);
            return null;
        }
    }

    /**
     * 实体的列: 各级非静态的基本类型和字符串字段, 去掉 remove
     */
    private Map<String, Field> fields() {
        Map<String, Field> fields = new LinkedHashMap<>();
        // Walks from the entity up to Object, so inherited fields such as id from a base class
        // become columns; other field types, such as enums or TimeUnit, are left out.
        for (Class<?> cls = entityClass; cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                boolean column = field.getType().isPrimitive() || field.getType() == String.class;
                if (column && !Modifier.isStatic(field.getModifiers()) && !Arrays.asList(remove).contains(field.getName())) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
        }
        return fields;
    }

    private T toEntity(ResultSet rs, Map<String, Field> fields) throws SQLException {
        try {
            // Needs a no-argument constructor. Only columns whose label equals a field name are
            // set, so a column labelled create_time stays unset for a field named createTime.
            T entity = entityClass.getDeclaredConstructor().newInstance();
            ResultSetMetaData metaData = rs.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                Field field = fields.get(metaData.getColumnLabel(i));
                // Primitive field types are boxed first (int becomes Integer) because getObject
                // takes a class; SQL NULL gives null and leaves the field at its default.
                Object value = field == null ? null : rs.getObject(i, ClassUtils.resolvePrimitiveIfNecessary(field.getType()));
                if (value != null) {
                    field.set(entity, value);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new SQLException("无法创建实体 " + entityClass.getName(), e);
        }
    }
}
