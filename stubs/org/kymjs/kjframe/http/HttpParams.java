// Stand-in for the KJFrame library's request parameters: text values, and files that make a POST multipart.
package org.kymjs.kjframe.http;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
	private final Map<String, String> texts = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	/** A null value is sent as an empty one. */
	public void put(String key, String value) {
		texts.put(key, value == null ? "" : value);
	}

	public void put(String key, int value) {
		texts.put(key, String.valueOf(value));
	}

	public void put(String key, File file) {
		files.put(key, file);
	}

	/**
	 * The text values as a URL query, k=v&k=v. A value goes as given but for & = + # (percent-encoded
	 * here) and what a URL cannot hold (encoded by okhttp); a % stays, so a value the caller has
	 * URL-encoded itself reaches the server decoded once.
	 */
	public String toQuery() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : texts.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=');
			for (char c : e.getValue().toCharArray()) {
				int at = "&=+#".indexOf(c);
				sb.append(at < 0 ? String.valueOf(c) : new String[] { "%26", "%3D", "%2B", "%23" }[at]);
			}
		}
		return sb.toString();
	}

	/** A form body, or a multipart body when a file was put. */
	public RequestBody toBody() {
		if (files.isEmpty()) {
			if (texts.isEmpty()) {
				return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
			}
			FormEncodingBuilder form = new FormEncodingBuilder();
			for (Map.Entry<String, String> e : texts.entrySet()) {
				form.add(e.getKey(), e.getValue());
			}
			return form.build();
		}
		MultipartBuilder multi = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (Map.Entry<String, String> e : texts.entrySet()) {
			multi.addFormDataPart(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			multi.addFormDataPart(e.getKey(), e.getValue().getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
		}
		return multi.build();
	}
}
