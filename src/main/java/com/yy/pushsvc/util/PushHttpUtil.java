/*
 * Sends one HTTPS request per call, either a form-encoded POST or a GET, and records most failures
 * in a PushHttpResp rather than throwing them. Each request method opens its own
 * HttpsURLConnection and can give it a separate TLS context through trustAllHosts before
 * connecting. It then applies the shared timeouts, reads the body as text and disconnects in
 * finally. The three request methods are static synchronized on the same class lock, so only one
 * request from this class runs at a time and a slow server holds up the others.
 */
package com.yy.pushsvc.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * http请求工具类
 */
public class PushHttpUtil {
    private static final String TAG = "PushHttpUtil";

    /**
     * Shared by all requests: 10 s to connect and 30 s of waiting on any single read. A timeout
     * ends up in reason like any other exception.
     */
    private static final int CONNECT_TIMEOUT_LONG = 10 * 1000;
    private static final int READ_TIMEOUT_LONG = 30 * 1000;

    /**
     * The defaults describe a request that never got a status: isSucceed false, statusCode -1, and
     * reason and result null.
     */
    public static class PushHttpResp {
        /* 请求状态，默认为失败（即statusCode != 200） */
        public boolean isSucceed = false;
        /* 请求返回码 */
        public int statusCode = -1;
        /* 失败原因 */
        public String reason = null;
        /**请求返回结果*/
        public String result = null;

        @Override
        public String toString() {
            return "PushHttpResp{" +
                    "isSucceed=" + isSucceed +
                    ", statusCode=" + statusCode +
                    ", reason='" + reason + '\'' +
                    ", result='" + result + '\'' +
                    '}';
        }
    }

    /**
     * 发送http请求
     *
     * @param url       地址
     * @param urlName   url名称，用于打印日志
     * @param data      请求数据
     * @param trustAll  是否为连接单独设置TLS上下文（使用系统默认的证书及主机名校验）
     * @return PushHttpResp
     */
    public static synchronized PushHttpResp post(final String urlName, final String url, final String data, final boolean trustAll) throws IOException {
        PushLog.inst().log("PushHttpUtil.post start post " + urlName);
        PushHttpResp resp = new PushHttpResp();
        InputStream is = null;
        HttpsURLConnection conn = null;
        try {
            URL serverUrl = new URL(url);
            // Only an https URL yields this class; a plain http URL throws ClassCastException,
            // which is caught below, and statusCode stays -1.
            conn = (HttpsURLConnection) serverUrl.openConnection();
            if (trustAll) {
                // Must happen before connect, since the socket factory and hostname verifier are
                // used when the TLS handshake starts.
                trustAllHosts(conn);
            }
            conn.setRequestMethod("POST");
            // 连接超时时间
            conn.setConnectTimeout(CONNECT_TIMEOUT_LONG);
            // 读取超时
            conn.setReadTimeout(READ_TIMEOUT_LONG);
            // 设置是否向connection输出，默认是false
            conn.setDoOutput(true);
            // Http方法POST是没有缓存的，调用了setDoOutput(true)方法自动变成了POST方法
            conn.setUseCaches(false);
            // 设置属性
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            conn.connect();
            // 从connection获取输出流
            OutputStream connOutputStream = conn.getOutputStream();
            // After connect the headers can no longer change, so all of them are set above. The
            // body then goes out as UTF-8 bytes, and a null data fails here and ends up in reason.
            connOutputStream.write(data.getBytes("UTF-8"));
            connOutputStream.flush();
            // Closing the stream completes the body before getResponseCode waits for the server's
            // status.
            connOutputStream.close();
            // 正常请求是200
            int statusCode = conn.getResponseCode();
            // Only status 200 counts as success; any other code, even another 2xx, leaves
            // isSucceed false and result unread.
            resp.isSucceed = (statusCode == HttpURLConnection.HTTP_OK);
            resp.statusCode = statusCode;
            resp.reason = conn.getResponseMessage();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                PushLog.inst().log("PushHttpUtil.post " + urlName + " failed statusCode:" + statusCode);
            } else {
                PushLog.inst().log("PushHttpUtil.post " + urlName + " succeed statusCode:" + statusCode);
                is = conn.getInputStream();
                // inStream2String closes the stream itself and decodes with the platform default
                // charset rather than the UTF-8 used for the request body.
                resp.result = StringUtil.inStream2String(is);
                is.close();
            }
        } catch (Throwable e) {
            PushLog.inst().log("PushHttpUtil.post " + urlName + " exception:" + e.toString());
            // If the failure came before getResponseMessage, reason was still null, so the text
            // becomes the word null followed by the exception.
            resp.reason += " " + e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                // This is the only statement whose IOException can leave the method, which is why
                // the method declares throws IOException.
                is.close();
            }
        }
        return resp;
    }

    /**
     * 发送http get请求（用于获取模板）
     * @param url       地址
     * @param urlName   url名称，用于打印日志
     * @param trustAll  是否为连接单独设置TLS上下文（使用系统默认的证书及主机名校验）
     * @return PushHttpResp
     */
    public static synchronized PushHttpResp getModle(final String urlName, final String url, final boolean trustAll) throws IOException {
        // Same flow as post, without a request body.
        PushLog.inst().log("PushHttpUtil.get " + urlName);
        PushHttpResp resp = new PushHttpResp();
        InputStream is = null;
        HttpsURLConnection conn = null;
        try {
            URL serverUrl = new URL(url);
            conn = (HttpsURLConnection) serverUrl.openConnection();
            if (trustAll) {
                trustAllHosts(conn);
            }
            conn.setRequestMethod("GET");
            // 连接超时时间
            conn.setConnectTimeout(CONNECT_TIMEOUT_LONG);
            // 读取超时
            conn.setReadTimeout(READ_TIMEOUT_LONG);
            // 不使用缓存
            conn.setUseCaches(false);
            // 设置属性
            conn.setRequestProperty("Content-type", "application/json");
            conn.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            conn.connect();
            // 正常请求是200
            int statusCode = conn.getResponseCode();
            resp.isSucceed = (statusCode == HttpURLConnection.HTTP_OK);
            resp.statusCode = statusCode;
            resp.reason = conn.getResponseMessage();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                PushLog.inst().log("PushHttpUtil.get " + urlName + " failed statusCode:" + statusCode);
            } else {
                PushLog.inst().log("PushHttpUtil.get " + urlName + " succeed statusCode:" + statusCode);
                is = conn.getInputStream();
                resp.result = StringUtil.inStream2String(is);
                is.close();
            }
        } catch (Throwable e) {
            PushLog.inst().log("PushHttpUtil.get " + urlName + " exception:" + e.toString());
            resp.reason += " " + e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
        }
        return resp;
    }

    /**
     * Gives the connection its own SSLContext. Calling init with null key and trust managers means
     * the platform default trust store still checks the server certificate.
     */
    private static void trustAllHosts(HttpsURLConnection conn) {
        try {
            PushLog.inst().log("PushHttpUtil.trustAllHosts");
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            conn.setSSLSocketFactory(sc.getSocketFactory());
            // The platform default hostname verifier is set explicitly. If any step above throws,
            // the exception is only printed and the connection keeps its default socket factory.
            conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用 HttpURLConnection 请求数据
     **/
    public static synchronized PushHttpResp getTemplateJson(final String url, final boolean trustAll) throws IOException {
        // Never checks the status or sets isSucceed and statusCode, so callers must judge by
        // result. For a status of 400 or above, getInputStream throws and result stays null.
        PushLog.inst().log("PushHttpUtil.post start post data");
        PushHttpResp resp = new PushHttpResp();
        HttpsURLConnection conn = null;
        try {
            URL serverUrl = new URL(url);
            conn = (HttpsURLConnection) serverUrl.openConnection();
            if (trustAll) {
                trustAllHosts(conn);
            }
            conn.setRequestMethod("GET");
            // 连接超时时间
            conn.setConnectTimeout(CONNECT_TIMEOUT_LONG);
            // 读取超时
            conn.setReadTimeout(READ_TIMEOUT_LONG);
            // 不使用缓存
            conn.setUseCaches(false);
            // 设置属性
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            conn.connect();
            // 从connection获取输入流
            InputStream input = new BufferedInputStream(conn.getInputStream());
            // The whole body is collected in 1024-byte chunks and decoded once as UTF-8, so a
            // multibyte character split across two chunks still decodes correctly.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while (((len = input.read(buffer)) != -1)) {
                baos.write(buffer, 0, len);
            }
            resp.result = new String(baos.toByteArray(), "UTF-8");
            input.close();
            baos.close();

        } catch (Exception e) {
            PushLog.inst().log("PushHttpUtil.post data exception:" + e.toString());
            // reason is never set earlier in this method, so the stored text always starts with
            // the word null.
            resp.reason += " " + e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resp;
    }
}
