/*
 * Small string helpers that accept null.
 */
package cn.brivenor.util.util;

import org.springframework.web.util.HtmlUtils;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * null 转为 ""
     */
    public static String convertNULL(String str) {
        return str == null ? "" : str;
    }

    /**
     * 不是数字时返回 0
     */
    public static int parseInt(String str) {
        try {
            // Trims first, so " 42 " gives 42; null and text such as 4a both give 0 through the
            // caught exceptions.
            return Integer.parseInt(str.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 逗号分隔的字符串转数组, 为空时返回 null
     */
    public static String[] StringToArray(String str) {
        if (isEmpty(str)) {
            return null;
        }
        // split drops trailing empty parts: a,,b gives three items, while a,b, gives two.
        return str.split(",");
    }

    /**
     * HTML 实体还原为字符
     */
    public static String compileHtml(String html) {
        // Null and empty pass through unchanged; otherwise entities are decoded, e.g. new &amp;
        // fresh becomes new & fresh.
        return isEmpty(html) ? html : HtmlUtils.htmlUnescape(html);
    }
}
