/* Stand-in for xUtils 2's request parameters: a form body. */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
	private String contentType = "application/x-www-form-urlencoded";
	private final StringBuilder body = new StringBuilder();

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void addBodyParameter(String name, String value) {
		try {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * The form goes out as one UTF-8 byte array here, while in xUtils 2 a request gets its body
	 * from an HttpEntity through getEntity.
	 */
	public byte[] getBody() {
		try {
			return body.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
