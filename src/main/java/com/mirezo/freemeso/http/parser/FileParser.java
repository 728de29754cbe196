/*
 * Downloads a reply body into a given file by streaming it in 8 KB chunks.
 */
package com.mirezo.freemeso.http.parser;

import com.mirezo.freemeso.http.exception.HttpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/** Writes the body of a 2xx reply into the target file and returns that file. */
public class FileParser extends BaseParser<File> {

    private final File target;

    public FileParser(File target) {
        this.target = target;
    }

    @Override
    public File parse(Response response) throws Exception {
        // The status is checked first, so an error reply leaves an existing target file as it was.
        if (!response.isSuccessful()) {
            throw new HttpException(response.code());
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            // Missing parent folders are created before the output stream is opened.
            dir.mkdirs();
        }
        // FileOutputStream replaces any earlier content of target, and both streams close when the
        // copy ends or fails.
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        return target;
    }
}
