package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.yy.hiidostatis.defs.StatisAPI;
import com.yy.hiidostatis.inner.IPManager;
import com.yy.hiidostatis.inner.TConst;
import com.yy.hiidostatis.inner.util.log.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The statistics SDK: events and page views of the app, sent through the app key's StatisAPI.
 * A uid of 0 is taken from the UidProvider. The report hosts are settings (setHiidoHost,
 * setThunderPipelineHost), each with the backup IPs the transport tries when the host cannot be
 * reached.
 */
public class HiidoSDK {
    private static final String TAG = "HiidoSDK";
    private static final HiidoSDK INSTANCE = new HiidoSDK();

    private static volatile String hiidoHost = TConst.REPORT_HOST;
    private static volatile List<String> hiidoIps = Collections.emptyList();
    private static volatile String thunderPipelineHost = TConst.THUNDER_PIPELINE_HOST;
    private static volatile List<String> thunderPipelineIps = Collections.emptyList();

    /**
     * When the page paused now is reported.
     */
    public enum PageActionReportOption {
        /**
         * With the next page's resume.
         */
        REPORT_ON_FUTURE_RESUME
    }

    private volatile StatisAPI statisAPI;
    private volatile UidProvider uidProvider;
    private String resumedPage;
    private long resumedUid;
    private long resumedAt;
    private String pausedPage;
    private long pausedUid;
    private long pausedDuration;

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public static String getHiidoHost() {
        return hiidoHost;
    }

    public static void setHiidoHost(String host, List<String> ips) {
        hiidoIps = ips == null ? Collections.<String>emptyList() : new ArrayList<>(ips);
        hiidoHost = host;
    }

    public static String getThunderPipelineHost() {
        return thunderPipelineHost;
    }

    public static void setThunderPipelineHost(String host, List<String> ips) {
        thunderPipelineIps = ips == null ? Collections.<String>emptyList() : new ArrayList<>(ips);
        thunderPipelineHost = host;
    }

    /**
     * The backup IPs set with host, none for another host.
     */
    public static List<String> getBackupIps(String host) {
        if (host == null) {
            return Collections.emptyList();
        }
        if (host.equals(hiidoHost)) {
            return hiidoIps;
        }
        if (host.equals(thunderPipelineHost)) {
            return thunderPipelineIps;
        }
        return Collections.emptyList();
    }

    /**
     * Starts the SDK for the app key; "from" is the channel, the version the app's version name.
     * The backup IPs of the report hosts are fetched (IPManager) on the worker.
     */
    public void init(Context context, String appId, String appKey, String from, UidProvider uidProvider) {
        Config config = new Config();
        config.setAppkey(appKey);
        config.setAppId(appId);
        config.setFrom(from);
        try {
            config.setVer(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            L.error(TAG, "no version: %s", e);
        }
        StatisAPI api = createNewStatisApi();
        api.init(context, config);
        this.uidProvider = uidProvider;
        this.statisAPI = api;
        IPManager.initIP(context);
    }

    /**
     * A StatisAPI of its own, for another app key.
     */
    public StatisAPI createNewStatisApi() {
        return new StatisAPI();
    }

    private long uid(long uid) {
        UidProvider provider = uidProvider;
        return uid == 0 && provider != null ? provider.getUid() : uid;
    }

    private StatisAPI api() {
        StatisAPI api = statisAPI;
        if (api == null) {
            L.error(TAG, "not initialised, report dropped");
        }
        return api;
    }

    public void reportTimesEvent(long uid, String eventId, String label) {
        StatisAPI api = api();
        if (api != null) {
            api.reportTimesEvent(uid(uid), eventId, label, null);
        }
    }

    public void reportCountEvent(long uid, String eventId, double count, String label) {
        StatisAPI api = api();
        if (api != null) {
            api.reportCountEvent(uid(uid), eventId, count, label);
        }
    }

    /**
     * A page starts; a page paused before with REPORT_ON_FUTURE_RESUME is reported now.
     */
    public synchronized void onResume(long uid, Activity activity) {
        if (pausedPage != null) {
            StatisAPI api = api();
            if (api != null) {
                api.reportPage(pausedUid, pausedPage, pausedDuration);
            }
            pausedPage = null;
        }
        resumedPage = activity.getClass().getName();
        resumedUid = uid(uid);
        resumedAt = SystemClock.elapsedRealtime();
    }

    /**
     * The page resumed last ends; its time is reported as the option says.
     */
    public synchronized void onPause(Activity activity, PageActionReportOption option) {
        String page = activity.getClass().getName();
        if (!page.equals(resumedPage)) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - resumedAt;
        resumedPage = null;
        if (option == PageActionReportOption.REPORT_ON_FUTURE_RESUME) {
            pausedPage = page;
            pausedUid = resumedUid;
            pausedDuration = duration;
        } else {
            StatisAPI api = api();
            if (api != null) {
                api.reportPage(resumedUid, page, duration);
            }
        }
    }
}
