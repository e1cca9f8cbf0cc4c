package com.yy.pushsvc;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.yy.pushsvc.jni.YYPushSvcLib;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountDataHelper;
import com.yy.yyudbsec.db.DBHelper;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * The push SDK keeps its helpers in statics (the first Context wins); Robolectric gives each test
 * a new Application in the same class loader, so each test starts them afresh. The app's push
 * receiver (in the manifest, so it hears the SDK in every test) reads the app's account store,
 * which the app opens before it starts push: each test gets its own, empty until it adds accounts.
 */
public final class PushTestSupport {

    private PushTestSupport() {
    }

    public static void resetSingletons() throws Exception {
        YYPushSvcLib.stopService();
        setStatic(PushDBHelper.class, "mHelper", null);
        setStatic(PushMgr.class, "mIntance", null);
        setStatic(PushFileHelper.class, "mInstance", null);
        setStatic(PushFileHelper.class, "mInit", false);
        setStatic(Class.forName("com.yy.pushsvc.template.PushNotModleUtil"), "instance", null);
        Class<?> holder = Class.forName("com.yy.pushsvc.template.TemplateManager$Instance");
        java.lang.reflect.Constructor<?> c = Class.forName("com.yy.pushsvc.template.TemplateManager").getDeclaredConstructor();
        c.setAccessible(true);
        setStatic(holder, "instance", c.newInstance());
        AppHarness.releaseAccountStore();
        GalneDexApplication.accountHelper = new AccountDataHelper(
                OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class));
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
