/*
 * Runs one scan round on whatever thread executes it. It fetches a JSON list of domains with an
 * HTTP GET, resolves each domain through InetAddress, and posts all results as one JSON string in
 * the form field "data". getDataByHttp turns every failure into an empty string, and run catches
 * everything, so a failed round is only logged. The account uid and network type are read once per
 * round and shared by every result row.
 */
package com.yy.yyudbsec.biz.scandns;

import a.a.a_2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.yyudbsec.HttpHelper;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.YLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ScanRunner implements Runnable {

    private String getScanDomain    = "http://scan.sysop.example/intf/out/optimizeUserExperience.jsp";

    private String reportScanResult = "http://scan.sysop.example/intf/out/putOptimizeUserExperienceData.jsp";

    /**
     * Returns the body only for status 200. Any other status is thrown as an IOException so it
     * takes the same catch path and yields an empty string.
     */
    private String getDataByHttp(String url) {

        String str_out = "";
        DefaultHttpClient client = null;
        try {
            client = new DefaultHttpClient();
            YLog.debug(this, "ScanRunner Create AndroidHttpClient 3:" + url);
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() == 200) {
                str_out = a_2.a(response.getEntity().getContent());
            } else {
                throw new IOException("Http Error");
            }
        } catch (Exception e) {
            YLog.error(this, e);
            return "";
        } finally {
            if (client != null) {
                // Shutting down the connection manager in finally releases the client's
                // connections on every path, including the return from the catch.
                client.getConnectionManager().shutdown();
            }
            YLog.debug(this, "ScanRunner Close AndroidHttpClient finally");
        }
        return str_out;
    }

    public void run() {
        try {
            YLog.debug(this, "ScanRunner run() start");
            String data = this.getDataByHttp(getScanDomain);
            if (data != null) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<ScanInfo> type, so Gson
                // builds ScanInfo objects rather than maps.
                Type type = new TypeToken<List<ScanInfo>>() {
                }.getType();
                List<ScanInfo> scanInfos = null;

                scanInfos = gson.fromJson(data, type);

                List<ScanInfoResult> resultList = new ArrayList<ScanInfoResult>();
                if (scanInfos != null) {
                    // "-1" is reported as the uid when no account is active.
                    String uid = "-1";
                    if (GalneDexApplication.sDB.getActivedAccount() != null) {
                        uid = String.valueOf(GalneDexApplication.sDB.getActivedAccount().mYYUid);
                    }

                    String networkType = "unknown";
                    // Only codes 1 and 0 are mapped; any other value leaves "unknown".
                    int curNetType = NetworkUtils.getNetworkType(GalneDexApplication.sContext);
                    if (curNetType == 1)
                        networkType = "wifi";
                    else if (curNetType == 0)
                        networkType = "mobile";

                    for (ScanInfo info : scanInfos) {
                        // Entries without a domain are dropped and get no report row.
                        if (info.getDomain() != null) {
                            String domain = info.getDomain();
                            int typeData = info.getType();
                            InetAddress inetAddr = null;
                            String ip = null;
                            // Resolution failures are ignored here; ip stays null and the row is
                            // reported with status 0 and "UnknownHost".
                            try {
                                inetAddr = InetAddress.getByName(domain);
                                if (inetAddr != null) {
                                    ip = inetAddr.getHostAddress();
                                }
                            } catch (Exception e) {
                            }
                            ScanInfoResult ret = new ScanInfoResult();
                            ret.setDomain(domain);
                            ret.setType(typeData);
                            ret.setUid(uid);
                            ret.setNetworkType(networkType);
                            if (ip != null) {
                                ret.setStatus(1);
                                ret.setDnsResult(ip);
                            } else {
                                ret.setStatus(0);
                                ret.setDnsResult("UnknownHost");
                            }
                            resultList.add(ret);
                        }
                    }
                    String strParam = gson.toJson(resultList);
                    Hashtable<String, String> parameters = new Hashtable<String, String>();
                    parameters.put("data", strParam);
                    // The report is posted once, after every domain is resolved. An empty list
                    // still posts "[]".
                    String resp = new HttpHelper().post(reportScanResult, parameters);
                    YLog.debug(this, "ScanRunner run() end, resp:" + resp);
                }
            }
        } catch (Exception e) {
            YLog.error(this, "ScanRunner run() error:" + e.getMessage());
        }
    }
}
