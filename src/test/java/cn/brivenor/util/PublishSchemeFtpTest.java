/*
 * Starts an embedded Apache FtpServer on loopback with one user whose home is a JUnit temp
 * directory, then checks that PublishSchemeFtp.getFtpClient turns a PublishScheme into a logged-in
 * client. A file with a non-ASCII name is uploaded and read back from disk, and a wrong password
 * must make the same call throw IOException. The server is stopped in finally, so a failing
 * assertion does not leave it running.
 */
package cn.brivenor.util;

import cn.brivenor.entity.defaults.PublishScheme;
import cn.brivenor.util.net.ftp.YokeFtp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PublishSchemeFtpTest {

    @Test
    void givesALoggedInClientAndRefusesAWrongPassword(@TempDir Path home) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, so parallel runs do not clash; the real port is
        // read back from the listener once the server has started.
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("publisher");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        // Without WritePermission the server refuses STOR and storeFile would return false.
        user.setAuthorities(List.of(new WritePermission()));
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        FtpServer server = serverFactory.createServer();
        server.start();
        try {
            PublishScheme scheme = new PublishScheme();
            scheme.setIp("127.0.0.1");
            scheme.setPort(serverFactory.getListener("default").getPort());
            // UTF-8 lets the Chinese file name arrive on disk under the same name that is read
            // back below.
            scheme.setEncoding("UTF-8");
            scheme.setUserName("publisher");
            scheme.setUserPwd("secret");
            scheme.setTimeOut(5);
            scheme.setTimeUnit(TimeUnit.SECONDS);
            // Passive mode has the client open the data connection to the server.
            scheme.setMode(FTPClient.PASSIVE_LOCAL_DATA_CONNECTION_MODE);

            YokeFtp ftp = PublishSchemeFtp.getFtpClient(scheme);
            assertTrue(ftp.storeFile("发布.html", new ByteArrayInputStream("<p>hi</p>".getBytes(StandardCharsets.UTF_8))));
            ftp.logout();
            ftp.disconnect();
            assertEquals("<p>hi</p>", Files.readString(home.resolve("发布.html")));

            // Only the password changes, so the expected failure can come only from
            // authentication.
            scheme.setUserPwd("wrong");
            assertThrows(IOException.class, () -> PublishSchemeFtp.getFtpClient(scheme));
        } finally {
            server.stop();
        }
    }
}
