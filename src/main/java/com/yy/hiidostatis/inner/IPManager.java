/*
 * Keeps per-domain lists of backup IPv4 and IPv6 addresses and hands the report host's and
 * pipeline host's IPv4 lists to HiidoSDK. initIP runs on the shared thread pool. It takes the
 * stored JSON array if that is under a day old, or else downloads one from the CDN host, then
 * fills two synchronized static maps keyed by domain. getIpV4 and getIpV6 read those maps at any
 * time. getIPV6State pings one IPv6 address of the report host and reuses the answer.
 */
package com.yy.hiidostatis.inner;

import android.content.Context;
import android.text.TextUtils;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.inner.util.DefaultPreference;
import com.yy.hiidostatis.inner.util.DomainUtils;
import com.yy.hiidostatis.inner.util.RecordRunnable;
import com.yy.hiidostatis.inner.util.ThreadPool;
import com.yy.hiidostatis.inner.util.http.HttpUtil;
import com.yy.hiidostatis.inner.util.log.L;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPManager {
    /**
     * One day in milliseconds: 1000*60*60*24 = 86,400,000, which fits in an int before widening to
     * long.
     */
    private static final long MAX_CACHE_TIME = 1000 * 60 * 60 * 24;
    private static final String TAG = "IPManager";
    private static final String ipUrl = "https://%s/static/bigda_backup_ip.json";
    private static final String outIPKey = "outIPKey";

    /**
     * -1 means not yet known; otherwise it holds the exit status of the last ping6 run, kept
     * volatile so every thread sees the stored value.
     */
    private static volatile int IPV6STATE = -1;
    private static Map<String, String[]> resultV4tMap = Collections.synchronizedMap(new HashMap<String, String[]>());
    private static Map<String, String[]> resultV6tMap = Collections.synchronizedMap(new HashMap<String, String[]>());

    /**
     * Sends two probes with a two-second deadline and blocks the caller until ping6 exits,
     * returning its exit status, or -1 if the process cannot start or the wait is interrupted;
     * finally destroys the process on every path.
     */
    private static int isIPV6Available(String url) {
        Process process = null;
        Runtime runtime = Runtime.getRuntime();
        try {
            // The address comes from remote data, so it is passed as a single argument
            process = runtime.exec(new String[]{"ping6", "-c", "2", "-w", "2", url});
            int result = process.waitFor();
            L.debug(TAG, "isIPV6Available: %s", result + "");
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * A domain not yet loaded gives a new empty array rather than null, so callers can iterate
     * without a check.
     */
    public static String[] getIpV4(String uri) {
        return resultV4tMap.get(uri) == null ? new String[]{} : resultV4tMap.get(uri);
    }

    public static String[] getIpV6(String uri) {
        return resultV6tMap.get(uri) == null ? new String[]{} : resultV6tMap.get(uri);
    }

    /**
     * Returns 0 without pinging while the report host has no IPv6 list. Otherwise the first call
     * pings one randomly chosen address, and any result other than -1 is kept for later calls; a
     * -1 leaves the state unknown, so the next call pings again.
     */
    public static int getIPV6State() {
        String[] ipv6s = resultV6tMap.get(HiidoSDK.getHiidoHost());
        if (ipv6s == null || ipv6s.length == 0) {
            return 0;
        }
        if (IPV6STATE != -1) {
            return IPV6STATE;
        }
        IPV6STATE = isIPV6Available(ipv6s[new Random().nextInt(ipv6s.length)]);
        return IPV6STATE;
    }

    /**
     * Runs asynchronously, so getIpV4 and getIpV6 return empty arrays until this task has filled
     * the maps.
     */
    public static void initIP(final Context context) {
        ThreadPool.getPool().execute(new RecordRunnable(TAG, "initOutIP") {
            @Override
            public void run() {
                try {
                    // A stored value that is not valid JSON makes getCacheData throw, and the
                    // JSONException catch below ends the task before any download.
                    String data = getCacheData(context);
                    String result = null;
                    // On a download, data stays empty, which later decides whether the response is
                    // written to the cache.
                    if (TextUtils.isEmpty(data)) {
                        result = HttpUtil.get(String.format(ipUrl, DomainUtils.getCdnHost()), null);
                        L.debug(this, "cache outIP is null and request from platform");
                    } else {
                        result = data;
                        L.debug(this, "cache outIP is not null and use cache data");
                    }
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    // Expects an array of objects with optional domain, ipv4 and ipv6 string
                    // arrays; any other shape throws JSONException and stops the task.
                    JSONArray jsonObjectResult = new JSONArray(result);
                    if (jsonObjectResult.length() == 0) {
                        return;
                    }
                    for (int i = 0; i < jsonObjectResult.length(); i++) {
                        JSONObject jsonObject = jsonObjectResult.getJSONObject(i);
                        String domain = "";
                        String[] ipV4Result = new String[]{};
                        if (jsonObject.has("domain")) {
                            domain = jsonObject.getString("domain");
                        }
                        if (jsonObject.has("ipv4")) {
                            ipV4Result = getArrayFromJSONArray(jsonObject.getJSONArray("ipv4"));
                            // Entries with an empty domain are parsed but not stored, since both
                            // maps are keyed by domain.
                            if (!TextUtils.isEmpty(domain)) {
                                resultV4tMap.put(domain, ipV4Result);
                            }
                        }
                        if (jsonObject.has("ipv6")) {
                            String[] ipV6s = getArrayFromJSONArray(jsonObject.getJSONArray("ipv6"));
                            if (!TextUtils.isEmpty(domain)) {
                                resultV6tMap.put(domain, ipV6s);
                            }
                        }
                        // Only a downloaded response that contains the current report host is
                        // saved, stamped with the current time; a response without that host is
                        // downloaded again on the next initIP.
                        if (TextUtils.equals(HiidoSDK.getHiidoHost(), domain)) {
                            HiidoSDK.setHiidoHost(domain, Arrays.asList(ipV4Result));
                            L.debug(this, "setHiidoHost success ipv4: %s", ipV4Result.length);
                            if (TextUtils.isEmpty(data)) {
                                L.debug(this, "save latest data");
                                saveData(context, result);
                            }
                        }
                        // The pipeline host receives its IPv4 list the same way but has no effect
                        // on caching.
                        if (TextUtils.equals(HiidoSDK.getThunderPipelineHost(), domain)) {
                            HiidoSDK.setThunderPipelineHost(domain, Arrays.asList(ipV4Result));
                            L.debug(this, "setThunderPipelineHost success ipv4: %s", ipV4Result.length);
                        }
                    }
                } catch (IOException e) {
                    L.error(this, "setHiidoHost fail %s", e.getMessage());
                } catch (JSONException e) {
                    L.error(this, "setHiidoHost fail %s", e.getMessage());
                }
            }
        });
    }

    private static void saveData(Context context, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("time", System.currentTimeMillis());
        jsonObject.put("result", result);
        DefaultPreference.getPreference().setPrefString(context, outIPKey, jsonObject.toString());
    }

    /**
     * Returns the stored response only while it is younger than MAX_CACHE_TIME: saved at T, a read
     * at T plus 23 hours returns it, while one at T plus 25 hours returns null and forces a
     * download.
     */
    private static String getCacheData(Context context) throws JSONException {
        String data = DefaultPreference.getPreference().getPrefString(context, outIPKey, null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(data);
        if (!jsonObject.has("time") || !jsonObject.has("result")) {
            return null;
        }
        long time = jsonObject.getLong("time");
        if (System.currentTimeMillis() - time < MAX_CACHE_TIME) {
            return jsonObject.getString("result");
        }
        return null;
    }

    private static String[] getArrayFromJSONArray(JSONArray jsonArray) throws JSONException {
        // A null or empty array gives an empty array, never null.
        if (jsonArray == null || jsonArray.length() == 0) {
            return new String[]{};
        }
        String[] arrays = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            arrays[i] = jsonArray.getString(i);
        }
        return arrays;
    }

    private static String[] concat(String[] first, String[] second) {
        String[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
