/*
 * Reads and writes UTF-8 text files by absolute path, with fixed folders under external storage
 * for SDK files and saved screenshots. Both I/O methods print the stack trace on failure and
 * report it through their return value, null or false, so callers must check that value.
 */
package com.sp.sdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SDK在外部存储上的文件
 */
public class FileManagerUtils {
    /**
     * SDK文件目录(登陆配置等)
     */
    public static final String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/spsdk";
    /**
     * 账号截图保存目录(相册)
     */
    public static final String IMG_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 读取文本文件,失败返回null
     */
    public static String readFile(String path) {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file's length when it is opened. An empty file gives an
            // empty string, and a missing file gives null.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            // read may return fewer bytes than requested, so the loop continues until the buffer
            // is full or read returns -1 at end of file.
            while (off < data.length && (len = in.read(data, off, data.length - off)) > 0) {
                off += len;
            }
            // Only the bytes actually read are decoded, in case the file turned out shorter than
            // its reported length.
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 写入文本文件,不存在的上级目录会被创建
     */
    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are created first so the output stream can open.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream without append truncates the file, so any existing content is replaced.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
