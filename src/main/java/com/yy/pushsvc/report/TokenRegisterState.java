/*
 * Tracks, per channel type, whether a token registration has ever succeeded, in a concurrent map
 * shared by callers of addRegisterTokenState and by timer threads. addRegisterTokenState records
 * each outcome and forwards it to PushReporter. doStateCheck schedules a one-shot check that reads
 * the same map later, so registrations that land before the delay runs out count as successes. An
 * entry only moves from false to true, never back.
 */
package com.yy.pushsvc.report;

import com.yy.pushsvc.util.PushLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps how each channel's token registration went. doStateCheck names the channels expected on
 * this device; those still without a token a minute later are reported as failed.
 */
public class TokenRegisterState {
    /**
     * That is 60000 ms, the wait before doStateCheck looks at the map.
     */
    private static final long CHECK_DELAY_MS = 60 * 1000L;
    private static final TokenRegisterState sInstance = new TokenRegisterState();

    private final Map<String, Boolean> mStates = new ConcurrentHashMap<String, Boolean>();

    public static TokenRegisterState getInstance() {
        return sInstance;
    }

    private TokenRegisterState() {
    }

    public void addRegisterTokenState(String type, boolean success, String errCode, String errMsg, String stateCode) {
        PushLog.inst().log("TokenRegisterState.addRegisterTokenState type=" + type + ", success=" + success
                + ", errCode=" + errCode + ", errMsg=" + errMsg + ", stateCode=" + stateCode);
        // A null type is logged but neither stored nor reported.
        if (type == null) {
            return;
        }
        Boolean before = mStates.get(type);
        // Success sticks. For a true outcome followed by a false one, before is true, so the entry
        // stays true. A false outcome followed by a true one flips the entry to true.
        mStates.put(type, (before != null && before) || success);
        PushReporter.getInstance().newReportReturnCodeToMetrics("TokenRegisterState", stateCode);
        // Each failed attempt is reported, even for a type that already succeeded earlier.
        if (!success) {
            PushReporter.getInstance().newReportFailEvtToHiido(0, type + "TokenRegister", errCode, errMsg, stateCode);
        }
    }

    public boolean hasToken(String type) {
        Boolean ok = mStates.get(type);
        return ok != null && ok;
    }

    public void doStateCheck(Set<String> expectedTypes) {
        if (expectedTypes == null || expectedTypes.isEmpty()) {
            return;
        }
        // The set is copied so that later changes to the caller's set cannot affect the check.
        final Set<String> expected = new HashSet<String>(expectedTypes);
        // Each call starts its own daemon timer thread, which does not keep the process alive.
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling ends the timer's thread after this single run.
                timer.cancel();
                for (String type : expected) {
                    if (!hasToken(type)) {
                        PushLog.inst().log("TokenRegisterState.doStateCheck no token from " + type);
                        PushReporter.getInstance().newReportFailEvtToHiido(0, type + "TokenRegister", "timeout",
                                "no token after " + CHECK_DELAY_MS + " ms", null);
                    }
                }
            }
        }, CHECK_DELAY_MS);
    }
}
