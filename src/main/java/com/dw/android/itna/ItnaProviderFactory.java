/*
 * Chooses an OaidProvider implementation from the manufacturer checks in DeviceUtils. Lenovo and
 * Motorola are tested first and share one provider. Xiaomi and Black Shark share another, and so
 * do Oppo and OnePlus. ZTE, Freeme and SSUI all get ZteProvider. Any other device gets
 * DefaultProvider, which is the only one built without a Context.
 */
package com.dw.android.itna;

import android.content.Context;

import com.dw.android.itna.oaid.AsusProvider;
import com.dw.android.itna.oaid.DefaultProvider;
import com.dw.android.itna.oaid.HuaweiProvider;
import com.dw.android.itna.oaid.LenovoProvider;
import com.dw.android.itna.oaid.MeizuProvider;
import com.dw.android.itna.oaid.NubiaProvider;
import com.dw.android.itna.oaid.OppoProvider;
import com.dw.android.itna.oaid.SamsungProvider;
import com.dw.android.itna.oaid.VivoProvider;
import com.dw.android.itna.oaid.XiaomiProvider;
import com.dw.android.itna.oaid.ZteProvider;

public final class ItnaProviderFactory {

    public static OaidProvider createProvider(Context context) {
        // The order of the tests decides the result when more than one could match. isFreeme and
        // isSsui, which may read system properties, are reached only after every plain
        // manufacturer test has failed.
        if (!DeviceUtils.isLenovo() && !DeviceUtils.isMotorola()) {
            if (DeviceUtils.isMeizu()) {
                return new MeizuProvider(context);
            } else if (DeviceUtils.isNubia()) {
                return new NubiaProvider(context);
            } else if (DeviceUtils.isXiaomi() || DeviceUtils.isBlackShark()) {
                return new XiaomiProvider(context);
            } else if (DeviceUtils.isSamsung()) {
                return new SamsungProvider(context);
            } else if (DeviceUtils.isVivo()) {
                return new VivoProvider(context);
            } else if (DeviceUtils.isAsus()) {
                return new AsusProvider(context);
            } else if (DeviceUtils.isHuawei()) {
                return new HuaweiProvider(context);
            } else if (!DeviceUtils.isOppo() && !DeviceUtils.isOnePlus()) {
                // Example: a device reporting manufacturer "freemeos" fails every earlier test;
                // isZte is false but isFreeme is true, so ZteProvider is returned.
                if (!DeviceUtils.isZte() && !DeviceUtils.isFreeme() && !DeviceUtils.isSsui()) {
                    return new DefaultProvider();
                }
                return new ZteProvider(context);
            } else {
                return new OppoProvider(context);
            }
        } else {
            return new LenovoProvider(context);
        }
    }
}
