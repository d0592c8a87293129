/*
 * Connection settings that FtpUtil reads to open an FTP client and log in; the timeout is the pair
 * getTimeOut and getTimeUnit.
 */
package cn.brivenor.util.net.ftp;

import java.util.concurrent.TimeUnit;

/**
 * FTP 连接信息
 */
public interface FtpInfo {

    int getPort();

    String getIp();

    String getEncoding();

    String getUserName();

    String getUserPwd();

    /**
     * 超时, 单位为 getTimeUnit
     */
    int getTimeOut();

    /**
     * FTPClient 的数据连接模式
     */
    int getMode();

    int getId();

    int getMaxConnects();

    TimeUnit getTimeUnit();
}
