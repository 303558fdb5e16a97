/*
 * Stand-in for xUtils 2's HttpUtils: sends the request with HttpURLConnection on a worker thread
 * and calls back on the main thread, onSuccess with the body for a 2xx answer, else onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final int timeout;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int timeout) {
		this.timeout = timeout;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Unlike xUtils 2, whose send returns an HttpHandler for the running request, this stub
	 * returns nothing, and each call starts its own thread.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					final T body = (T) request(method, url, params);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(body));
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils").start();
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod(method.name());
			if (params != null && method == HttpRequest.HttpMethod.POST) {
				byte[] body = params.getBody();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", params.getContentType());
				c.setFixedLengthStreamingMode(body.length);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = c.getResponseCode();
			if (code < 200 || code >= 300)
				throw new IOException(code + " " + c.getResponseMessage());
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}
}
