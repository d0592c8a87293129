/*
 * File helpers for deleting a directory tree and writing text.
 */
package cn.brivenor.util.util.file;

import cn.brivenor.util.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.util.FileSystemUtils;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 删除目录及其内容
     */
    public static void deleteDir(String path) {
        // Returns without error when the path does not exist; the boolean result of the delete is
        // not checked.
        FileSystemUtils.deleteRecursively(new File(path));
    }

    /**
     * 写入 UTF-8 文件, 创建上级目录
     */
    public static void writeFile(String path, String content) throws IOException {
        Path file = Paths.get(path);
        Files.createDirectories(file.getParent());
        // Null content writes an empty file, and an existing file is overwritten.
        Files.write(file, StringUtil.convertNULL(content).getBytes(StandardCharsets.UTF_8));
    }
}
