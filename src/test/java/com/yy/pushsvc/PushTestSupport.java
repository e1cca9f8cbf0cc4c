package com.yy.pushsvc;

import com.yy.pushsvc.jni.YYPushSvcLib;

import java.lang.reflect.Field;

/**
 * The push SDK keeps its helpers in statics (the first Context wins); Robolectric gives each test
 * a new Application in the same class loader, so each test starts them afresh.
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
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
