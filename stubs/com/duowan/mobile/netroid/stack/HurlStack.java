// Stand-in for the Netroid library's HttpURLConnection stack: opens connections with a user agent.
package com.duowan.mobile.netroid.stack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HurlStack {
	private final String userAgent;
	private final SSLSocketFactory sslSocketFactory;

	/** sslSocketFactory null keeps the default one. */
	public HurlStack(String userAgent, SSLSocketFactory sslSocketFactory) {
		this.userAgent = userAgent;
		this.sslSocketFactory = sslSocketFactory;
	}

	public HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(escape(url)).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		c.setInstanceFollowRedirects(true);
		if (userAgent != null) {
			c.setRequestProperty("User-Agent", userAgent);
		}
		if (sslSocketFactory != null && c instanceof HttpsURLConnection) {
			((HttpsURLConnection) c).setSSLSocketFactory(sslSocketFactory);
		}
		return c;
	}

	/** Percent-encodes the bytes a URL may not hold as they are (spaces, controls, braces, non-ASCII). */
	private static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
