package com.norvarel.framework.core.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the framework's file helpers: unzip, recursive delete and reading a text file.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /** Unpacks the zip into destDir; false when it can't be read or written. */
    public static boolean unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        byte[] buffer = new byte[16384];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            dest.mkdirs();
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File target = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int count; (count = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, count);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes everything under path, and path itself when deleteSelf is true. */
    public static void deleteDir(String path, boolean deleteSelf) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath(), true);
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    /** The file's text with its line breaks removed, or null when it can't be read. */
    public static String readFileContent(String path) {
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                content.append(line);
            }
            return content.toString();
        } catch (IOException e) {
            return null;
        }
    }
}
