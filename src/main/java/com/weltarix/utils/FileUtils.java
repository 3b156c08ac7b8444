/*
 * Static java.io.File helpers for one directory. They report a missing directory through the
 * return value instead of throwing.
 */
package com.weltarix.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small file helpers for the video download directory.
 */
public class FileUtils {

    /**
     * Creates the directory and any missing parents. Returns true when it exists afterwards.
     */
    public static boolean create(String dirPath) {
        File dir = new File(dirPath);
        // isDirectory is checked first so an existing directory counts as success; mkdirs alone
        // returns false when it had nothing to make.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Names of the plain files directly in the directory, sorted by name; empty when the
     * directory is missing or unreadable.
     */
    public static List<String> list(String dirPath) {
        List<String> names = new ArrayList<String>();
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        // Plain String order, so "b10" sorts before "b2".
        String[] sorted = names.toArray(new String[0]);
        Arrays.sort(sorted);
        return new ArrayList<String>(Arrays.asList(sorted));
    }

    /**
     * Deletes one file. Returns false when the path is empty or the file could not be removed.
     */
    public static boolean delete(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        File file = new File(filePath);
        // A path that no longer exists counts as deleted and returns true.
        return !file.exists() || file.delete();
    }
}
