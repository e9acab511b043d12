package com.taltalix.darcconfig.util;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream and file helpers of the darcconfig preprocessing: the config text is handled as UTF-8.
 */
public class DarcConfigUtil {

    private DarcConfigUtil() {
    }

    /**
     * The UTF-8 bytes of the text as a stream.
     */
    public static InputStream toUTF8Stream(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The whole file read as UTF-8 text.
     */
    public static String readToString(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Copies everything from in to out and flushes out; neither is closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        long n = in.transferTo(out);
        out.flush();
        return n;
    }

    /**
     * Closes c, ignoring a null c and any error.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }
}
