package com.yy.sec.yyprivacysdk.guard;

import com.yy.sec.yyprivacysdk.PrvControlManager;
import com.yy.sec.yyprivacysdk.util.LocalCacheUtil;

/**
 * The gate in front of each sensitive platform call. Until the host has set the SDK up
 * (PrvControlManager.init) it has not asked the user for consent in the SDK's terms, so the call
 * goes through. After init, without consent the call is not made: the last cached value is
 * returned for a string call, null otherwise. With consent and the cache switch on, a cached string
 * younger than EXPIRATION_TIME answers; otherwise the call is made.
 */
public class ApiGuard<T> {
    public KeyStrategy hook;

    public interface OriginCall<T> {
        T invokeOriginMethod();
    }

    @SuppressWarnings("unchecked")
    public T call(OriginCall<T> originCall) {
        PrvControlManager manager = PrvControlManager.getInstance();
        if (manager.getContext() == null) {
            return originCall.invokeOriginMethod();
        }
        boolean cached = hook != null && hook.isValueCached();
        if (!PrvControlManager.isAgreePolicy()) {
            return cached ? (T) LocalCacheUtil.get(hook.getKey(), Long.MAX_VALUE) : null;
        }
        if (cached && manager.getPrivacyControlConfig().cacheSwitch) {
            String value = LocalCacheUtil.get(hook.getKey(), PrvControlManager.EXPIRATION_TIME);
            if (value != null) {
                return (T) value;
            }
        }
        return originCall.invokeOriginMethod();
    }
}
