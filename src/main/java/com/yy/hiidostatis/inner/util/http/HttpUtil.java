/*
 * Wraps HttpURLConnection for two calls. get appends URL-encoded parameters and returns the UTF-8
 * body of a 200 answer, or null for any other status. post sends a UTF-8 text body and returns the
 * status code after reading the answer to its end. Both share open for timeouts and caching and
 * read for draining streams. Each call disconnects its connection in a finally block, and I/O
 * failures reach the caller as IOException.
 */
package com.yy.hiidostatis.inner.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP for the SDK: GET a body, POST a body.
 */
public class HttpUtil {
    /**
     * 10 s to connect and 15 s for each read wait, both in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    /**
     * GETs url with params (may be null) added as its query; returns the body of a 200 answer,
     * null for another status.
     */
    public static String get(String url, Map<String, String> params) throws IOException {
        if (params != null && !params.isEmpty()) {
            // Uses '&' when the URL already has a query. For example, "h/p?a=1" with {b: "x y"}
            // becomes "h/p?a=1&b=x+y".
            StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8")).append('&');
            }
            // Drops the '&' that the loop leaves after the last pair.
            url = sb.substring(0, sb.length() - 1);
        }
        HttpURLConnection conn = open(url);
        try {
            // getResponseCode sends the request. Any status other than 200, redirects included,
            // yields null rather than an exception.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs body as UTF-8 text; returns the status code.
     */
    public static int post(String url, String body) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            // The bytes are encoded first because fixed-length streaming needs their exact count
            // before the output stream is opened.
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            // For codes of 400 and above, getInputStream would throw, so the error stream is read
            // instead. It may be null, which the check below handles.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                // The body is read to its end and discarded. Only the status code matters to the
                // caller.
                read(in);
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * Copies the stream in 4 KB chunks and decodes the result as UTF-8. The stream is closed even
     * when a read fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
