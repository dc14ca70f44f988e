package com.ixsavio.lib.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A small HTTP client: query parameters, a GET or a binary POST, then the
 * response code and body of the last request. A non-200 answer is a response
 * code, not an exception.
 */
public class HttpRequest {

	private final String url;
	private final StringBuilder params = new StringBuilder();
	private int connectTimeout, readTimeout;
	private int responseCode = -1;
	private byte[] responseBody;

	public HttpRequest(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		params.append(params.length() == 0 ? '?' : '&')
				.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	public void setConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	public void sendGet() throws IOException {
		execute(REQUEST_METHOD.GET);
	}

	public void postBytes(byte[] body) throws IOException {
		send(REQUEST_METHOD.POST, body);
	}

	public void execute(REQUEST_METHOD method) throws IOException {
		send(method, null);
	}

	private void send(REQUEST_METHOD method, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + params).openConnection();
		try {
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod(method.name());
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			responseCode = connection.getResponseCode();
			InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(bytes);
				in.close();
			}
			responseBody = bytes.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public byte[] getResponseBody() {
		return responseBody;
	}
}
