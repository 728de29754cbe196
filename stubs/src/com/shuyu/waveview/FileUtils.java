/*
 * Stand-in for GSYRecordWave (CarGuo's recorder library; not served): FileUtils, where recordings go
 * and how they are deleted.
 */
package com.shuyu.waveview;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** The recordings folder on external storage, ending in a slash. */
    public static String getAppPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/audioWave/";
    }

    /** Deletes the file, or the folder with everything in it; a null or missing path does nothing. */
    public static void deleteFile(String path) {
        if (path != null && !path.isEmpty()) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
