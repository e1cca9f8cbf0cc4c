/*
 * Only hooks with no behavior of their own. An implementation receives times as long values and
 * Records by reference, so it sees the live, mutable fields. It answers through shouldSend, getId,
 * getTime and getConfig.
 */
package com.yy.hiidostatis.defs;

import android.content.Context;

import com.yy.hiidostatis.api.Config;
import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.defs.payload.Payload;
import com.yy.hiidostatis.report.StatisResult;

import java.util.Map;

/**
 * Hears what the SDK reports and sends, and says whether a record should be sent.
 */
public interface StatisCallback {
    void reset();

    void setLevel(int logLevelCache);

    void onResult(int id, StatisResult.Result result);

    void onTimeout(long id);

    void onEvent(long time, String eventId);

    void onMetric(long time, String metricId, double value, String metricUnit, Payload payload);

    void onCount(long time, String countId, long count);

    void onRecord(long time, String recordId, Record record);

    void onTextEvent(long time, String textEventId, String description, Payload payload);

    void onError(long time, Throwable exception);

    void onParams(long time, Map<String, String> params);

    /**
     * Takes the same Config type that HiidoSDK.init builds from the app key, app id, channel and
     * version.
     */
    void init(Context context, Config config);

    void onMessage(String message);

    void onSend(String host, Record record, boolean appendStatisKey, boolean needSign);

    void onSendWithRetry(String host, Record record, boolean appendStatisKey, boolean needSign, boolean first);

    void onReport(String funcName, String errCode, int indexNum, String value, String paramData);

    void setEnabled(boolean enabled);

    /**
     * Gets the current time and the candidate Record, and answers with a boolean.
     */
    boolean shouldSend(long now, Record record);

    String getId();

    void onStart(long time);

    void onFinish(long time, String message);

    void setAccount(String account);

    void flush();

    Long getTime();

    Config getConfig();
}
