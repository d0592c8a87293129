/*
 * Collects column values with putUpdate and writes them to the rows whose keyColumn equals
 * keyValue, either on the calling thread (syncRun) or on the shared pool (run); errors are logged,
 * not thrown.
 */
package cn.brivenor.database.run.write;

import cn.brivenor.database.run.EntityRun;
import cn.brivenor.system.log.SystemLog;
import cn.brivenor.system.pool.DefaultExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按 keyColumn = keyValue 更新 putUpdate 的列
 */
public class Update<T> extends EntityRun<T> {

    private final Map<String, Object> updates = new LinkedHashMap<>();

    public void putUpdate(String column, Object value) {
        updates.put(column, value);
    }

    public void syncRun() {
        List<Object> args = new ArrayList<>(updates.values());
        args.add(keyValue);
        // The LinkedHashMap keeps values in column order, e.g. {name:a, ip:b} with key id=7 gives
        // set name=?,ip=? where id=? and args [a,b,7].
        String sql = "update " + table() + " set " + String.join("=?,", updates.keySet()) + "=? where " + keyColumn + "=?";
        try {
            jdbc().update(sql, args.toArray());
        } catch (Exception e) {
            SystemLog.ERROR().error("更新错误:" + sql, e);
        }
    }

    /**
     * 在共享线程池中执行
     */
    public void run() {
        // The fields are read when the task runs, so the object must not be changed after run is
        // called.
        DefaultExecutor.DEFAULT_EXECUTOR.execute(this::syncRun);
    }
}
