/*
 * Holds the settings of one publishing target: address, port, control encoding, credentials,
 * timeout, data connection mode and connection limit. Its getters have the same names and types as
 * FtpInfo's methods, and id and name come from the admin base entity.
 */
package cn.brivenor.entity.defaults;

import cn.brivenor.entity.base.AdminOptBaseEntity;

import java.util.concurrent.TimeUnit;

/**
 * 发布方案: FTP 连接信息
 */
public class PublishScheme extends AdminOptBaseEntity {

    private String ip;

    private int port;

    private String encoding;

    private String userName;

    private String userPwd;

    /**
     * Read together with timeUnit; the pair is the timeout, e.g. 30 with SECONDS means 30000 ms
     * once converted.
     */
    private int timeOut;

    /**
     * Not a primitive or String, so Select's default column list does not include it.
     */
    private TimeUnit timeUnit;

    /**
     * FTPClient 的数据连接模式, 2 为被动模式
     */
    private int mode;

    /**
     * Has a getter only; Select sets it by reflection from the row.
     */
    private int maxConnects;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMaxConnects() {
        return maxConnects;
    }
}
