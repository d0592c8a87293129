/*
 * Keeps the application context in a static field so that code outside Spring beans can look beans
 * up, and runs the start-up loaders in a fixed order once the application is ready. Spring calls
 * setApplicationContext while it creates this bean, well before the ready event, so the loaders
 * can already use getBean.
 */
package cn.brivenor.common.spring.init;

import cn.brivenor.system.cache.SystemJob;
import cn.brivenor.system.init.SystemInitControl;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * Holds the Spring context and runs the start-up jobs once it is ready.
 */
@Component
public class SpringUtil implements ApplicationContextAware, ApplicationListener<ApplicationReadyEvent> {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    /**
     * Works only after setApplicationContext has run; before that the static context is null.
     */
    public static <T> T getBean(Class<T> cls) {
        return applicationContext.getBean(cls);
    }

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        // SiteCache first: the others read SiteCache.currentSite
        SiteCache.init();
        SystemParameterCache.init();
        PageTemplateCache.init();
        SystemJob.init();
        SystemInitControl.init();
    }
}
