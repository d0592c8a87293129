package cn.brivenor.util.net.ftp;

import org.apache.commons.net.ftp.FTPClient;

/**
 * FTP 客户端
 */
public class YokeFtp extends FTPClient {
}
