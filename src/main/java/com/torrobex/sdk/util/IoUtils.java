package com.torrobex.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Whole-file text reads and writes (UTF-8), and the GET and copy that the SDK's downloads share.
 */
public class IoUtils {

    // the file's text, or null when it can't be read
    public static String read(String path) {
        File file = new File(path);
        // A missing path or a directory returns null without logging. Only failures while reading
        // are logged.
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toString("UTF-8");
            } finally {
                // Closing in finally releases the file handle even when the copy or the decoding
                // throws.
                in.close();
            }
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Writes content as UTF-8. It appends when append is true and replaces the file otherwise. Any
     * failure, including null content, is logged and returns false.
     */
    public static boolean write(String path, String content, boolean append) {
        try {
            FileOutputStream out = new FileOutputStream(path, append);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    // a GET of the url, or null (disconnected) when the server answers other than 200 OK
    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode below blocks until the connection and the status line arrive, up to
        // these 15 s and 30 s.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return null;
        }
        return conn;
    }

    // copies in to out till in ends; the count of bytes copied
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long count = 0;
        // Stops when read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            count += n;
        }
        return count;
    }
}
