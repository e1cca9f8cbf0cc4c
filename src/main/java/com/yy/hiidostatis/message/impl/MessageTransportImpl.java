package com.yy.hiidostatis.message.impl;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.inner.TConst;
import com.yy.hiidostatis.inner.util.http.HttpUtil;
import com.yy.hiidostatis.inner.util.log.L;
import com.yy.hiidostatis.message.MessageTransport;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * POSTs a batch to the host's report URL; when the host cannot be reached, to its backup IPs in
 * turn. Only a 200 answer takes the batch.
 */
public class MessageTransportImpl implements MessageTransport {
    private static final String TAG = "MessageTransport";

    @Override
    public boolean send(String host, String body) {
        List<String> targets = new ArrayList<>();
        targets.add(host);
        targets.addAll(HiidoSDK.getBackupIps(host));
        for (String target : targets) {
            String url = String.format(TConst.REPORT_URL, target);
            try {
                int code = HttpUtil.post(url, body);
                L.debug(TAG, "post %s: %d", url, code);
                return code == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                L.error(TAG, "post %s failed: %s", url, e);
            }
        }
        return false;
    }
}
