/*
 * Adapts a PublishScheme to the FtpInfo interface so FtpUtil can open a YokeFtp client from a
 * publish scheme's connection settings. Each getter checks that the wrapped scheme is non-null and
 * forwards the matching scheme value, so the adapter holds no settings of its own. The static
 * getFtpClient wraps the scheme and hands the adapter to FtpUtil in one step.
 */
package cn.brivenor.util;

import cn.brivenor.entity.defaults.PublishScheme;
import cn.brivenor.util.net.ftp.FtpInfo;
import cn.brivenor.util.net.ftp.FtpUtil;
import cn.brivenor.util.net.ftp.YokeFtp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.springframework.util.Assert;

public class PublishSchemeFtp implements FtpInfo {

    private PublishScheme publishScheme;

    /**
     * A null scheme is accepted here; the problem only surfaces when a getter runs.
     */
    public PublishSchemeFtp(PublishScheme publishScheme) {
        this.publishScheme = publishScheme;
    }


    @Override
    public int getPort() {
        // Spring's Assert.notNull throws IllegalArgumentException, so a null scheme fails on the
        // first setting FtpUtil reads rather than with a NullPointerException deeper in.
        Assert.notNull(publishScheme);
        return publishScheme.getPort();
    }

    @Override
    public String getIp() {
        Assert.notNull(publishScheme);
        return publishScheme.getIp();
    }

    @Override
    public String getEncoding() {
        Assert.notNull(publishScheme);
        return publishScheme.getEncoding();
    }

    @Override
    public String getUserName() {
        Assert.notNull(publishScheme);
        return publishScheme.getUserName();
    }

    @Override
    public String getUserPwd() {
        Assert.notNull(publishScheme);
        return publishScheme.getUserPwd();
    }

    @Override
    public int getTimeOut() {
        Assert.notNull(publishScheme);
        return publishScheme.getTimeOut();
    }

    @Override
    public int getMode() {
        Assert.notNull(publishScheme);
        return publishScheme.getMode();
    }

    @Override
    public int getId() {
        Assert.notNull(publishScheme);
        return publishScheme.getId();
    }

    @Override
    public int getMaxConnects() {
        Assert.notNull(publishScheme);
        return publishScheme.getMaxConnects();
    }

    @Override
    public TimeUnit getTimeUnit() {
        Assert.notNull(publishScheme);
        return publishScheme.getTimeUnit();
    }

    /**
     * Builds a new adapter on every call, so later edits to the scheme are seen by whatever the
     * client reads through the adapter; IOException from FtpUtil is passed on to the caller.
     */
    public static YokeFtp getFtpClient(PublishScheme publishScheme) throws IOException {
        PublishSchemeFtp publishSchemeFtp = new PublishSchemeFtp(publishScheme);
        return FtpUtil.getFtpClient(publishSchemeFtp);
    }
}
