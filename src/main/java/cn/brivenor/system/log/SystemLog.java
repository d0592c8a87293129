/*
 * Hands out SLF4J loggers by name: the LogType name, DEFAULT when no type is given, or ERROR, so
 * logging configuration can route each category separately.
 */
package cn.brivenor.system.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统日志
 */
public class SystemLog {

    public static Logger LOG() {
        return LOG(LogType.DEFAULT);
    }

    public static Logger LOG(LogType logType) {
        return LoggerFactory.getLogger(logType.name());
    }

    public static Logger ERROR() {
        return LoggerFactory.getLogger("ERROR");
    }
}
