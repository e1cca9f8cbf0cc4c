/*
 * Two blocking HTTP POST helpers built on HttpURLConnection that the logging code uses to send
 * data and read a short text reply. postJson sends a JSON body and returns only the first line of
 * a 200 response, or an empty string in every other case. postForm sends key=value pairs and
 * returns the whole body, or null if anything throws. Both release the connection and their
 * streams in finally blocks. They do network I/O on the calling thread, which Android does not
 * allow on the main thread.
 */
package com.yy.udbauth.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class HttpUtil {
	/**
	 * Errors are logged and swallowed, so a failed call and an empty or non-200 reply all return
	 * "".
	 */
	public static String postJson(String strUrl, String content) {
		String strResponse = "";

		BufferedReader br = null;
		HttpURLConnection connection = null;

		try {
			URL url = new URL(strUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("referer", "https://cloud-log.sdk.example");

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Connection", "Keep-Alive"); //$NON-NLS-1$ //$NON-NLS-2$
			connection.setRequestProperty("Charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			connection.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			connection.setRequestProperty("accept", "application/json");

			// With null or empty content, no body is written and no Content-Length is set, so the
			// POST goes out with an empty body.
			if (null != content && !TextUtils.isEmpty(content)) {
				connection.setRequestProperty("Content-Length",
						String.valueOf(content.getBytes().length));
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(content.getBytes());
				outputStream.flush();
				outputStream.close();
			}

			// Any status other than 200 skips reading, leaving the result as "". Only the first
			// line is kept, and a body with no lines is turned into "" rather than null.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				br = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				strResponse = br.readLine();
				if (strResponse == null) {
					strResponse = "";
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			Log.e("udbauth", "xxxxx > " + e.toString());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		return strResponse;
	}

	/**
	 * Unlike postJson, the body is always written even when params is empty, and the reply is read
	 * whatever the status. A null params map throws inside the try and yields null.
	 */
	public static String postForm(String actionUrl, Map<String, String> params) {
		URL mURL;
		InputStream is = null;
		DataOutputStream reqStream = null;
		HttpURLConnection urlConn = null;
		String strResponse = null;
		try {
			mURL = new URL(actionUrl);
			urlConn = (HttpURLConnection) mURL.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			// 30000 ms gives a 30-second limit on establishing the connection.
			urlConn.setConnectTimeout(30000);
			urlConn.setRequestMethod("POST"); //$NON-NLS-1$
			urlConn.setRequestProperty("Connection", "Keep-Alive"); //$NON-NLS-1$ //$NON-NLS-2$
			urlConn.setRequestProperty("Charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

			reqStream = new DataOutputStream(urlConn.getOutputStream());

			StringBuilder content = new StringBuilder();
			// Each pair is followed by "&" in the map's iteration order; for example, {act=a, p=x}
			// becomes "act=a&p=x&" or "p=x&act=a&".
			for (String str : params.keySet()) {
				content.append(str).append("=").append(params.get(str))
						.append("&");
			}
			reqStream.write(content.toString().getBytes("UTF-8"));

			reqStream.flush();
			reqStream.close();

			is = urlConn.getInputStream();
			// Lines are joined with no separator, so a reply of "a" then "b" is returned as "ab".
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder response = new StringBuilder();

	        String line;
	        while ((line = reader.readLine()) != null) {
	            response.append(line);
	        }
	        strResponse = response.toString();
	        reader.close();
		} catch (Exception e) {
			// For an error status, getInputStream throws an IOException and lands here, so callers
			// get null.
			strResponse = null;
		} finally {
			if (urlConn != null) {
				try {
					urlConn.disconnect();
				} catch (Exception e2) {

				}
			}
			if (reqStream != null) {
				try {
					reqStream.close();
				} catch (Exception e) {

				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {

				}
			}
		}
		return strResponse;
	}
}
