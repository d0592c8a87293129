/*
 * Categories whose names SystemLog uses as logger names.
 */
package cn.brivenor.system.log;

/**
 * 日志类别
 */
public enum LogType {
    DEFAULT
}
