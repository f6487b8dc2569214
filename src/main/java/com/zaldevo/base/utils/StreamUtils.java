/*
 * Reads a stream to its end in 4 KB chunks and closes it, even when reading fails.
 */
package com.zaldevo.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	public static String readToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// Decoding only after all bytes are read keeps multi-byte characters whole when they are
		// split across chunks.
		return out.toString("UTF-8");
	}
}
