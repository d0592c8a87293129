/*
 * Exposes application properties as a bean. Code outside Spring reaches it through getInstance,
 * which goes through SpringUtil and so works only once the context is set.
 */
package cn.brivenor.system;

import cn.brivenor.common.spring.init.SpringUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 系统配置, 取自 application.properties
 */
@Component
public class SystemBean {

    public enum Active {
        dev, test, prod
    }

    /**
     * 页面模板文件目录, 以分隔符结尾
     */
    @Value("${system.velocity-path:}")
    public String VelocityPath;

    @Value("${system.velocity-suffix:}")
    public String velocitySuffix;

    @Value("${system.api-token:}")
    public String systemApiToken;

    @Value("${system.init-package:}")
    public String initPackageName;

    /**
     * Has no default, unlike the fields above, so the context fails to start when system.tag is
     * missing; the others fall back to an empty string.
     */
    @Value("${system.tag}")
    private String systemTag;

    /**
     * Converted from the profile string to the enum, so a value that names no constant fails the
     * injection.
     */
    @Value("${spring.profiles.active}")
    private Active active;

    public static SystemBean getInstance() {
        return SpringUtil.getBean(SystemBean.class);
    }

    public String getSystemTag() {
        return systemTag;
    }

    public Active getActive() {
        return active;
    }
}
