/*
 * Satisfies StatisCallback with a callback that does nothing: each void method it overrides has an
 * empty body and ignores its arguments, and each method that returns something returns a fixed
 * value, false or null. It keeps no fields, so calls in any order or on any thread give the same
 * results.
 */
package com.yy.hiidostatis.defs;

import android.content.Context;

import com.yy.hiidostatis.api.Config;
import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.report.StatisResult;
import com.yy.hiidostatis.defs.payload.Payload;

import java.util.Map;

/**
 * Simple no-op callback implementation.
 */
public class NoopStatisCallback implements StatisCallback {

    @Override
    public void reset() {

    }

    @Override
    public void setLevel(int logLevelCache) {

    }

    @Override
    public void onResult(int id, StatisResult.Result result) {

    }

    @Override
    public void onTimeout(long id) {

    }

    @Override
    public void onEvent(long time, String eventId) {

    }

    @Override
    public void onMetric(long time, String metricId, double value, String metricUnit, Payload payload) {

    }

    @Override
    public void onCount(long time, String countId, long count) {

    }

    @Override
    public void onRecord(long time, String recordId, Record record) {

    }

    @Override
    public void onTextEvent(long time, String textEventId, String description, Payload payload) {

    }

    @Override
    public void onError(long time, Throwable exception) {

    }

    @Override
    public void onParams(long time, Map<String, String> params) {

    }

    /**
     * Nothing is stored here, so getConfig still returns null after this call.
     */
    @Override
    public void init(Context context, Config config) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onSend(String host, Record record, boolean appendStatisKey, boolean needSign) {

    }

    @Override
    public void onSendWithRetry(String host, Record record, boolean appendStatisKey, boolean needSign, boolean first) {

    }

    @Override
    public void onReport(String funcName, String errCode, int indexNum, String value, String paramData) {

    }

    /**
     * Has no effect; shouldSend returns false whether or not this was called.
     */
    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public boolean shouldSend(long now, Record record) {
        // Answers false for every time and record, including a null record.
        return false;
    }

    @Override
    public String getId() {
        // A caller that uses the id as a key or compares it must handle null.
        return null;
    }

    @Override
    public void onStart(long time) {

    }

    @Override
    public void onFinish(long time, String message) {

    }

    @Override
    public void setAccount(String account) {

    }

    @Override
    public void flush() {

    }

    @Override
    public Long getTime() {
        // Returns a null Long, so a caller that unboxes it to long gets a NullPointerException.
        return null;
    }

    @Override
    public Config getConfig() {
        // Stays null even after init, since init keeps nothing.
        return null;
    }
}
