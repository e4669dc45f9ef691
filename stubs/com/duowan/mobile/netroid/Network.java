// Stand-in for the Netroid library's network: opens HTTP connections for the queue's requests.
package com.duowan.mobile.netroid;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface Network {

	/** A connection for url with the method set, not yet connected. */
	HttpURLConnection open(String url, String method) throws IOException;

	/** The charset for replies that name none. */
	String getCharset();
}
