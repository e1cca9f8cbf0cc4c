/*
 * Sends HTTP POST requests with the Apache HttpClient, either as a URL-encoded form or as a
 * multipart body of text fields plus one file. Each call builds a fresh client through
 * createHttpClient with its own timeouts and shuts that client's connection manager down in
 * finally, so no connection state is shared between calls. Results come back as booleans, and
 * caught failures are logged rather than thrown.
 */
package com.yy.yyudbsec;

import com.yy.yyudbsec.utils.LogUtils2;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUploader {
    public final int connManagerTimeout = 2000;
    public final int connectTimeout = 5000;
    public final int socketTimeout = 10000;

    /**
     * All three timeouts are in milliseconds: connTimeout bounds the wait for a pooled connection,
     * connectTimeout the TCP connect, and soTimeout the gap between reads. The client uses
     * HTTP/1.1 with a UTF-8 content charset, sends Expect: 100-continue before the body, and sets
     * a fixed mobile browser user agent.
     */
    private static HttpClient createHttpClient(int connTimeout, int connectTimeout, int soTimeout) {
        BasicHttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        HttpProtocolParams.setUseExpectContinue(params, true);

        HttpProtocolParams.setUserAgent(params, "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

        ConnManagerParams.setTimeout(params, connTimeout);
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);

        HttpClient httpClient = new DefaultHttpClient(params);
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        return httpClient;
    }

    public boolean uploadMultipart(String url, String filePath, String fileParam, String fileContentFileName,
                                   Hashtable<String, String> paramTable) {
        // The read timeout is 1200 * 1000 ms, or 20 minutes, so a slow upload of a large file is
        // not cut off. The pool wait is 1 s and the connect timeout 5 s.
        HttpClient httpClient = createHttpClient(1000, 5000, 1200 * 1000);

        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        // Each parameter becomes a UTF-8 text part, in the table's enumeration order.
        if (paramTable != null && !paramTable.isEmpty()) {
            ContentType contentType = ContentType.create("text/plain", "UTF-8");

            for (Enumeration<String> e = paramTable.keys(); e.hasMoreElements(); ) {
                String name = e.nextElement();
                entityBuilder.addTextBody(name, paramTable.get(name), contentType);
            }
        }

        File file = new File(filePath);
        // The file part carries fileContentFileName as its name, not the file's real name, and is
        // sent as application/octet-stream.
        entityBuilder.addBinaryBody(fileParam, file, ContentType.DEFAULT_BINARY, fileContentFileName);

        try {
            HttpPost req = new HttpPost(url);
            HttpEntity httpEntity = entityBuilder.build();
            req.setEntity(httpEntity);
            LogUtils2.infoFormat(this, "executing request: %s", req.getRequestLine());
            LogUtils2.dumpStack(HttpUploader.class.getSimpleName());
            HttpResponse resp = httpClient.execute(req);
            int responseCode = resp.getStatusLine().getStatusCode();
            boolean ret = false;
            // 206, 204 and 200 count as success; every other status, including other 2xx codes, is
            // a failure and keeps the file.
            switch (responseCode) {
                case HttpStatus.SC_PARTIAL_CONTENT:
                    LogUtils2.infoFormat(this, "upload file partial success! responseCode: %d", responseCode);
                    ret = true;
                    break;

                case HttpStatus.SC_NO_CONTENT:
                case HttpStatus.SC_OK:
                    LogUtils2.infoFormat(this, "upload file success! responseCode: %d", responseCode);
                    ret = true;
                    break;

                default:
                    ret = false;
                    break;
            }

            // The uploaded file is removed once the server accepted it.
            if (ret) {
                file.delete();
            }

            return ret;
        } catch (Exception e) {
            LogUtils2.logException(this, e);
        } finally {
            // Shutting the manager down releases this call's connections whether the request
            // succeeded, failed or threw.
            httpClient.getConnectionManager().shutdown();
        }

        return false;
    }

    public boolean uploadLogFile(String url, String filepath, Hashtable<String, String> paramTable) {
        // Sends the file under the part name "file" with the name logs.txt; uploadMultipart
        // deletes the local file when the upload succeeds.
        return uploadMultipart(url, filepath, "file", "logs.txt", paramTable);
    }

    public boolean postFormParams(String url, Hashtable<String, String> paramTable) {
        // Timeouts: 2 s pool wait, 5 s connect, 10 s read.
        HttpClient httpClient = createHttpClient(2000, 5000, 10 * 1000);
        HttpPost req = new HttpPost(url);
        UrlEncodedFormEntity httpEntity = null;

        // With a null or empty table the entity stays null and the POST is sent without a body; an
        // encoding failure has the same effect.
        if (paramTable != null && !paramTable.isEmpty()) {
            ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>(paramTable.size());

            for (Enumeration<String> e = paramTable.keys(); e.hasMoreElements(); ) {
                String name = e.nextElement();
                String value = paramTable.get(name);
                NameValuePair pair = new BasicNameValuePair(name, value);
                pairList.add(pair);
            }

            try {
                // UTF-8 as the client's content charset: the default ISO-8859-1 turns Chinese into '?'.
                httpEntity = new UrlEncodedFormEntity(pairList, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils2.logException(this, e);
            }
        }

        req.setEntity(httpEntity);
        LogUtils2.infoFormat(this, "executing request: %s", req.getRequestLine());

        try {
            HttpResponse resp = httpClient.execute(req);
            int responseCode = resp.getStatusLine().getStatusCode();
            // Only 200 counts as success here, unlike the multipart upload, which also accepts 204
            // and 206.
            if (responseCode == HttpStatus.SC_OK) {
                return true;
            }
        } catch (IOException e) {
            // Only IOException is caught. Runtime exceptions from execute propagate once the
            // finally block has shut the client down.
            LogUtils2.logException(this, e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return false;
    }
}
