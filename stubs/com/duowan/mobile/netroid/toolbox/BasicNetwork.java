// Stand-in for the Netroid library's basic network: opens connections through an HurlStack, with a default reply charset.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.stack.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;

public class BasicNetwork implements Network {
	private final HurlStack stack;
	private final String charset;

	public BasicNetwork(HurlStack stack, String defaultCharset) {
		this.stack = stack;
		this.charset = defaultCharset;
	}

	@Override
	public HttpURLConnection open(String url, String method) throws IOException {
		return stack.open(url, method);
	}

	@Override
	public String getCharset() {
		return charset;
	}
}
