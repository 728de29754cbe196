/*
 * Turns a picked file's uri into a path that plain file APIs can open, copying provider content
 * into private storage when needed.
 */
package com.mirezo.freemeso.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Readable file paths for picked or shared files.
 */
public class FileUri {

    /**
     * A file:// uri gives its own path. A content:// uri is copied into the app's files folder
     * under the name its provider reports, so the extension stays; null when it cannot be read.
     */
    public static String getFilePathFromURI1(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        // Asks the provider for its display name, which keeps the original file name and
        // extension.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // getName drops any directory part, so the copy always lands directly in the files folder;
        // a file of the same name already there is overwritten.
        File file = new File(context.getFilesDir(), new File(name != null ? name : uri.getLastPathSegment()).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed open or copy gives null instead of a path.
            return null;
        }
        return file.getPath();
    }
}
