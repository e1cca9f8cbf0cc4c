/*
 * Funnels OAID reads from three IdSupplier types in different packages into one guarded path. Each
 * public overload wraps its supplier's getOAID in an OriginInvoker and hands it to the private
 * getOaid. That method runs the invoker through an ApiGuard keyed "oaid_origin" and saves the
 * value to the "OAID" cache category only when the invoker actually ran.
 */
package com.yy.sec.yyprivacysdk.lib;

import android.util.Log;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.yy.sec.yyprivacysdk.PrvControlManager;
import com.yy.sec.yyprivacysdk.guard.ApiGuard;
import com.yy.sec.yyprivacysdk.guard.MacKeyStrategy;
import com.yy.sec.yyprivacysdk.util.LocalCacheUtil;

public class OaidHelper {
    private static String runOriginInvoker(int[] runStatus, OriginInvoker originInvoker) {
        runStatus[0] = 1;
        return originInvoker.invoke();
    }

    @SuppressWarnings("all")
    public static String getOaid(IdSupplier idSupplier) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            // In debug mode the log carries the caller's full stack trace, which shows where the
            // OAID request came from.
            Log.d("prv_sdk", "invoke idSupplier.getOAID:" + Log.getStackTraceString(new Throwable()));
        }
        // The cast fixes the lambda's target type, so the call resolves to the private
        // OriginInvoker overload.
        return getOaid((OriginInvoker) () -> idSupplier.getOAID());
    }

    @SuppressWarnings("all")
    public static String getOaid(com.bun.miitmdid.supplier.IdSupplier idSupplier) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            Log.d("prv_sdk", "invoke idSupplier.getOAID:" + Log.getStackTraceString(new Throwable()));
        }
        return getOaid((OriginInvoker) () -> idSupplier.getOAID());

    }

    @SuppressWarnings("all")
    public static String getOaid(com.bun.supplier.IdSupplier idSupplier) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            Log.d("prv_sdk", "invoke idSupplier.getOAID:" + Log.getStackTraceString(new Throwable()));
        }
        return getOaid((OriginInvoker) () -> idSupplier.getOAID());
    }

    private static String getOaid(OriginInvoker originInvoker) {
        ApiGuard<String> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            apiGuard.hook = new MacKeyStrategy("oaid_origin");
            String oaid = apiGuard.call(() -> runOriginInvoker(runStatus, originInvoker));
            if (runStatus[0] == 1) {
                LocalCacheUtil.save("OAID", oaid, "oaid_origin");
            }
            return oaid;
        } catch (Throwable throwable) {
            // Once the invoker has run, failure yields an empty string rather than a second OAID
            // read.
            return runStatus[0] == 1 ? "" : originInvoker.invoke();
        }
    }

    /**
     * Gives the three supplier types a single shape, so the guarding and caching code exists only
     * once.
     */
    public interface OriginInvoker{
        String invoke();
    }
}
