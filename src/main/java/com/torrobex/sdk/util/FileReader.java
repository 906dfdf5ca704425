package com.torrobex.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Whole-file text reads and writes (UTF-8).
 */
public class FileReader {

	// the file's text, or null when it can't be read
	public static String read(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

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
}
