package com.renrenia.history;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a page and returns its HTML source. A page that can't be fetched throws.
 */
public class Grabber {
	/**
	 * A 404 throws here.
	 */
	public String grabSource(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream source = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				source.write(buffer, 0, count);
			}
			is.close();
			// Decoding once, after all reads, keeps multi-byte characters split between buffers
			// intact; the declared charset is ignored.
			return source.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
