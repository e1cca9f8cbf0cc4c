package com.yy.hiidostatis.defs;

import android.content.Context;

import com.yy.hiidostatis.api.Config;
import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.defs.model.EventProperty;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.inner.util.hdid.HdidUtil;
import com.yy.hiidostatis.inner.util.log.L;
import com.yy.hiidostatis.message.MessageChain;
import com.yy.hiidostatis.message.MessageWrapper;

/**
 * Reports of one app key. Each report becomes a Record (its act and fields, with the common
 * fields appkey, appid, from, ver, hdid and time) and goes into the pipeline through the key's
 * MessageWrapper. Before init a report is dropped.
 */
public class StatisAPI {
    /**
     * The SDK's name: its task cache is named after it.
     */
    public static final String NAME = "hiido";
    private static final String TAG = "StatisAPI";

    private volatile Context context;
    private volatile Config config;
    private volatile MessageWrapper wrapper;

    /**
     * Binds this API to its app key and registers the key with the chain, which sends again what
     * an earlier run kept unsent.
     */
    public void init(Context context, Config config) {
        Context app = context.getApplicationContext();
        this.context = app == null ? context : app;
        this.config = config;
        wrapper = (MessageWrapper) ProviderRegistry.instance.get(MessageWrapper.class,
                new ProviderContext(this.context, NAME, config.getAppkey(), false));
        ProviderRegistry.instance.get(MessageChain.class,
                new ProviderContext(this.context, NAME, config.getAppkey(), true));
    }

    private void report(Record record, boolean appendStatisKey) {
        MessageWrapper w = wrapper;
        if (w == null) {
            L.error(TAG, "not initialised, %s report dropped", record.act);
            return;
        }
        if (appendStatisKey) {
            Config c = config;
            record.put("appkey", c.getAppkey()).put("appid", c.getAppId()).put("from", c.getFrom())
                    .put("ver", c.getVer()).put("hdid", HdidUtil.getHdid(context))
                    .put("time", System.currentTimeMillis());
        }
        w.wrap(record);
    }

    public void reportTimesEvent(long uid, String eventId, String label, EventProperty property) {
        report(new Record("times").put("uid", uid).put("key", eventId).put("label", label)
                .put("prop", property == null ? null : property.toJson()), true);
    }

    public void reportCountEvent(long uid, String eventId, double count, String label) {
        report(new Record("count").put("uid", uid).put("key", eventId).put("value", count)
                .put("label", label), true);
    }

    public void reportPage(long uid, String page, long duration) {
        report(new Record("page").put("uid", uid).put("page", page).put("duration", duration), true);
    }

    /**
     * The one report right after init.
     */
    public void reportStart(long uid) {
        report(new Record("start").put("uid", uid), true);
    }

    public void reportRun(long uid) {
        report(new Record("run").put("uid", uid), true);
    }

    public void reportSuccess(long uid, String eventId, String code, long elapsed, String remark) {
        report(new Record("success").put("uid", uid).put("key", eventId).put("code", code)
                .put("elapsed", elapsed).put("remark", remark), true);
    }

    public void reportFailure(long uid, String eventId, String failType, String code, String msg, String remark) {
        report(new Record("failure").put("uid", uid).put("key", eventId).put("type", failType)
                .put("code", code).put("msg", msg).put("remark", remark), true);
    }

    /**
     * A free-form report under act; appendStatisKey adds the common fields, needSign a signature.
     */
    public void reportStatisticContent(String act, StatisContent content, boolean appendStatisKey, boolean needSign) {
        Record record = new Record(act);
        record.fields.putAll(content.getFields());
        record.needSign = needSign;
        report(record, appendStatisKey);
    }
}
