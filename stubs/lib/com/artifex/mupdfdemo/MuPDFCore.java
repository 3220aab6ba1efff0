/*
 * Stand-in for MuPDF's MuPDFCore: reads a PDF file and counts its pages (no rendering).
 * Written from this app's calls; not the library's code.
 */
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MuPDFCore {

	private final int mPageCount;

	/** Throws when the file can't be read, isn't a PDF or has no page objects. */
	public MuPDFCore(Context context, String path) throws Exception {
		if (path == null) {
			throw new IllegalArgumentException("No file path");
		}
		String text = new String(readAll(path), "ISO-8859-1");
		if (!text.startsWith("%PDF-")) {
			throw new Exception("Not a PDF file: " + path);
		}
		int count = countOf(text, "/Type /Page") + countOf(text, "/Type/Page");
		if (count == 0) {
			throw new Exception("No pages found in " + path);
		}
		mPageCount = count;
	}

	public int countPages() {
		return mPageCount;
	}

	/** Frees the document; here there is nothing native to free. */
	public void onDestroy() {
	}

	/** Occurrences of key not followed by "s" (so "/Type /Pages" is skipped). */
	private static int countOf(String text, String key) {
		int count = 0;
		int i = text.indexOf(key);
		while (i >= 0) {
			int end = i + key.length();
			if (end >= text.length() || text.charAt(end) != 's') {
				count++;
			}
			i = text.indexOf(key, end);
		}
		return count;
	}

	private static byte[] readAll(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
