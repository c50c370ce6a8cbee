/*
 * Fetches a URL over HttpURLConnection and returns its body as text, disconnecting afterwards in
 * every case.
 */
package com.mellevia.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the text of a web page.
 */
public class UrlSrcGrabber {

	/**
	 * Returns the page at url as UTF-8 text, lines joined with '\n'. Throws on a bad address,
	 * an HTTP error or a network failure (15 s timeouts).
	 */
	public String grabSource(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder source = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so each line, the last included, gets '\n' back; a
				// page with CRLF endings comes out with '\n' only.
				source.append(line).append('\n');
			}
			reader.close();
			return source.toString();
		} finally {
			// Runs whether reading succeeded or threw, so the connection is released either way.
			connection.disconnect();
		}
	}
}
