/*
 * Reads a stream fully into a string.
 */
package com.welvirix.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Welvirix_Utils {

	// reads the whole stream as UTF-8 text and closes it
	public static String convertStreamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The stream is read in 4096-byte chunks.
		byte[] buffer = new byte[4096];
		int read;
		try {
			while ((read = inputStream.read(buffer)) != -1) {
				content.write(buffer, 0, read);
			}
		} finally {
			// The stream is closed even if a read throws.
			inputStream.close();
		}
		// Decoding only after all the bytes are collected keeps a multi-byte character that spans
		// two chunks intact.
		return content.toString("UTF-8");
	}
}
