package cn.brivenor.common.spring;

import cn.brivenor.common.spring.init.SpringUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.springframework.core.env.Environment;

/**
 * 当前服务实例信息
 */
public class ServiceInfoUtil {

    /**
     * @return host:port of this instance, from this machine's address and server.port
     */
    public static String getServiceUrl() throws UnknownHostException {
        // Falls back to 8080 when server.port is unset. SpringUtil must already hold the context.
        String port = SpringUtil.getBean(Environment.class).getProperty("server.port", "8080");
        return InetAddress.getLocalHost().getHostAddress() + ":" + port;
    }
}
