/** Stand-in for the Android utility library's FileUtils: copy, move, rename and delete files and folders, and their sizes. */
package com.common.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    public interface OnReplaceListener {
        boolean onReplace();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.isFile() && file.delete();
    }

    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    public static boolean deleteDir(File dir) {
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() ? !deleteDir(file) : !file.delete()) return false;
            }
        }
        return dir.delete();
    }

    public static boolean createOrExistsDir(File dir) {
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static String getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? FormatUtils.formatSize(file.length()) : "";
    }

    public static long getFolderSize(File dir) {
        if (dir == null || !dir.isDirectory()) return -1;
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }

    public static boolean copyFile(String src, String dest, OnReplaceListener listener) {
        return copyOrMove(new File(src), new File(dest), listener, false);
    }

    public static boolean moveFile(String src, String dest, OnReplaceListener listener) {
        return copyOrMove(new File(src), new File(dest), listener, true);
    }

    /** Renames within the same folder; false when the name is taken or the rename fails. */
    public static boolean rename(String path, String newName) {
        File file = new File(path);
        if (!file.exists() || newName == null || newName.isEmpty()) return false;
        if (newName.equals(file.getName())) return true;
        File dest = new File(file.getParent(), newName);
        return !dest.exists() && file.renameTo(dest);
    }

    private static boolean copyOrMove(File src, File dest, OnReplaceListener listener, boolean move) {
        if (!src.isFile() || src.equals(dest)) return false;
        if (dest.exists()) {
            if (listener != null && !listener.onReplace()) return false;
            if (!dest.delete()) return false;
        }
        if (!createOrExistsDir(dest.getParentFile())) return false;
        if (move && src.renameTo(dest)) return true;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            return false;
        }
        return !move || src.delete();
    }
}
