/*
 * Opens an FTP control connection from FtpInfo settings, logs in and sets the data mode; the
 * caller owns the returned client and must disconnect it.
 */
package cn.brivenor.util.net.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP 工具
 */
public class FtpUtil {

    /**
     * @return 已连接并登录的客户端
     * @throws IOException 无法连接或登录失败
     */
    public static YokeFtp getFtpClient(FtpInfo ftpInfo) throws IOException {
        YokeFtp ftp = new YokeFtp();
        // One timeout serves both the connect and the socket reads, e.g. 30 SECONDS becomes 30000
        // ms.
        int timeOut = (int) ftpInfo.getTimeUnit().toMillis(ftpInfo.getTimeOut());
        ftp.setControlEncoding(ftpInfo.getEncoding());
        ftp.setConnectTimeout(timeOut);
        ftp.setDefaultTimeout(timeOut);
        ftp.connect(ftpInfo.getIp(), ftpInfo.getPort());
        // Login runs only after a positive connect reply; the reply text is taken before
        // disconnecting so the exception can show it.
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(ftpInfo.getUserName(), ftpInfo.getUserPwd())) {
            String reply = ftp.getReplyString();
            ftp.disconnect();
            throw new IOException("FTP 连接失败:" + ftpInfo.getIp() + ":" + ftpInfo.getPort() + " " + reply);
        }
        if (ftpInfo.getMode() == FTPClient.PASSIVE_LOCAL_DATA_CONNECTION_MODE) {
            ftp.enterLocalPassiveMode();
        }
        return ftp;
    }
}
