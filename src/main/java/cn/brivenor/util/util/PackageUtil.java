/*
 * Lists the class names of one package as found on the classpath.
 */
package cn.brivenor.util.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 包扫描
 */
public class PackageUtil {

    /**
     * @param packageName 包名
     * @return 类路径上(目录与 jar)该包中的类名, 包名为空时返回 null
     */
    public static List<String> getClassName(String packageName) throws IOException {
        if (StringUtil.isEmpty(packageName)) {
            return null;
        }
        // classpath*: searches every root, both directories and jars, and *.class takes only
        // direct members, not subpackages; nested classes come back as Outer$Inner names.
        Resource[] resources = new PathMatchingResourcePatternResolver()
                .getResources("classpath*:" + packageName.replace('.', '/') + "/*.class");
        List<String> names = new ArrayList<>();
        for (Resource resource : resources) {
            String fileName = resource.getFilename();
            // Strips the .class suffix and adds the package, e.g. SiteCache.class in
            // cn.brivenor.system.cache gives cn.brivenor.system.cache.SiteCache.
            names.add(packageName + "." + fileName.substring(0, fileName.length() - ".class".length()));
        }
        return names;
    }
}
