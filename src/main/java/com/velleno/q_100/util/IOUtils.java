/*
 * Copies a stream into a byte array and writes a byte array to a file, logging a failed write
 * instead of throwing it.
 */
package com.velleno.q_100.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流和文件读写
 */
public class IOUtils {

    public static byte[] is2byte(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // read returns -1 only at the end of the stream; each pass copies just the len bytes read,
        // never the whole buffer.
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toByteArray();
    }

    /**
     * Writes the bytes to the file; nothing happens for a null file (FileOperation.createFileByDir
     * gives null when the file already exists).
     */
    public static void byte2File(File file, byte[] data) {
        if (file == null || data == null) return;
        FileOutputStream out = null;
        try {
            // Opens the file without append, so any existing content is replaced.
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            LogManager.e("IOUtils", "write " + file + ": " + e.getMessage());
        } finally {
            // The stream is closed in finally, so the file handle is released whether or not the
            // write failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
