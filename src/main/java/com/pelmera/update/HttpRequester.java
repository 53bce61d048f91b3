/*
 * Opens an HTTP connection to a URL, writes an optional UTF-8 request body, and returns the
 * response stream only when the server answers 200. openStream stores the new connection in a
 * field. sendRequest writes to that connection and checks its status. disconnect releases the same
 * connection, so one instance must be used in that order for each request.
 */
package com.pelmera.update;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpRequester {

	/**
	 * Zero means no timeout is set and the connection keeps its own defaults; any other value is
	 * used for both the connect and the read timeout.
	 */
	private int timeout = 0;
	private Context context;
	private String method;
	private String[] methods = { "POST", "PUT", "DELETE" };
	private StringBuffer requestBody = null;
	private HttpURLConnection connection = null;
	JSONObject jsonResult = null;
	private StringBuffer buffer = new StringBuffer();
	
	public HttpRequester(Context ctx) {
		this.context = ctx;
	}


	/**
	 * Returns true only from the loop over methods, when a 200 status arrives; the branch with an
	 * explicit method writes the body and returns false without reading a status.
	 */
	private boolean sendRequest() throws IOException {

		// 만약 메소드를 명시하지 않으면 모두 실행한다
		if (this.method != null) {
			if (this.method.toUpperCase().equals("GET")) {
				return false;
			}
			connection.setDoOutput(true);
			BufferedOutputStream httpRequestBodyWriter = new BufferedOutputStream(
					connection.getOutputStream());
			if (this.requestBody != null) {
				httpRequestBodyWriter.write(requestBody.toString().getBytes(
						"UTF-8"));
			}
			httpRequestBodyWriter.flush();
			httpRequestBodyWriter.close();
			return false;
		} else {
			// 메소드를 구분하지 않았으므로 목록의 메소드를 차례로 시도한다.
			// 200 응답이 오면 true를 반환한다. 요청 메소드는 항상 목록의 첫 번째(POST)로 설정된다.
			for (int i = 0; i < methods.length; i++) {
				connection.setRequestMethod(methods[0]);
				if (!methods[i].equals("GET")) {
					connection.setDoOutput(true);
					BufferedOutputStream httpRequestBodyWriter = new BufferedOutputStream(
							connection.getOutputStream());
					if (this.requestBody != null) {
						httpRequestBodyWriter.write(requestBody.toString()
								.getBytes("UTF-8"));
					}
					httpRequestBodyWriter.flush();
					httpRequestBodyWriter.close();
				}
				// getResponseCode sends the request if it has not gone out yet and then reads the
				// status, so the body must be fully written and closed before this call.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 채널을 열어서 InputStream을 반환한다.
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public InputStream openStream(String url) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDefaultUseCaches(false);
		if (this.timeout != 0) {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
		}
		// A false result gives null here, so callers must check for null before reading.
		if (this.sendRequest()) {
			return connection.getInputStream();
		}
		return null;
	}

	/**
	 * 사용 끝난 Http 객체를 해제한다. 스트림 종료후에 실행된다.
	 */
	public void disconnect() {
		if (connection != null)
			connection.disconnect();
	}
}
