/*
 * Caches one service instance per interface Class in a process-wide concurrent map. getAxisPoint
 * builds an instance on first request: it loads a class named after the interface's canonical name
 * plus "$$AxisBinder", asks it, as an AxisProvider, for the instance, calls init() if the instance
 * is an AxisLifecycle, then caches it. removeAxisPoint drops the cached entry and calls unInit(),
 * so a later lookup builds and initialises a fresh instance.
 */
package tv.athena.core.axis;

import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.util.concurrent.ConcurrentHashMap;

public final class AxisCenter {
    private static final String TAG = "AxisCenter";
    /**
     * Keyed by the requested interface Class; values are the built instances, shared by all
     * callers in the process.
     */
    private static final ConcurrentHashMap<Class<?>, Object> mCenter = new ConcurrentHashMap<>();

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * 根据传入Class获取相应的接口实例
         *
         * @param clazz Class 接口的Class
         * @param <T> 泛型 T
         * @return T 相应接口结构的实现类
         */
        public final <T> T getAxisPoint(Class<T> clazz) {
            Intrinsics.checkParameterIsNotNull(clazz, "clazz");
            // Lock-free fast path: once an instance is cached, later calls return it without
            // synchronising.
            Object objAxisPoint = mCenter.get(clazz);
            if (objAxisPoint == null) {
                // Locking on the Class object makes concurrent first requests for the same
                // interface build only one instance, while different interfaces build in parallel;
                // the map is read again inside the lock because another thread may have finished
                // building meanwhile.
                synchronized (clazz) {
                    try {
                        Unit rVar;
                        objAxisPoint = mCenter.get(clazz);
                        if (objAxisPoint == null) {
                            Class<?> classImpl = Class.forName(clazz.getCanonicalName() + "$$" + "AxisBinder");
                            Object objImplInstance = classImpl.newInstance();
                            // A binder that is not an AxisProvider is discarded, which leaves
                            // objAxisPoint null.
                            if (!(objImplInstance instanceof AxisProvider)) {
                                objImplInstance = null;
                            }
                            AxisProvider providerAxis = (AxisProvider) objImplInstance;
                            if (providerAxis != null) {
                                objAxisPoint = providerAxis.buildAxisPoint(clazz);
                            } else {
                                objAxisPoint = null;
                            }
                            Object objLifecycle = objAxisPoint;
                            if (!(objAxisPoint instanceof AxisLifecycle)) {
                                objLifecycle = null;
                            }
                            AxisLifecycle lifecycle = (AxisLifecycle) objLifecycle;
                            if (lifecycle != null) {
                                // init() runs before the instance is stored, so other threads can
                                // only see it after it has been initialised.
                                lifecycle.init();
                                rVar = Unit.INSTANCE;
                            }
                            // ConcurrentHashMap rejects null values, so a null instance makes put
                            // throw NullPointerException, which the catch below turns into a
                            // logged null result; nothing is cached in that case.
                            mCenter.put(clazz, objAxisPoint);
                        }
                    } catch (Exception e) {
                        // Any failure, such as the binder class not being found or not being
                        // instantiable, is logged and yields null; since nothing was cached, the
                        // next call tries again.
                        Log.e(TAG, "newInstance Axis Service fail, " + e);
                        objAxisPoint = null;
                    }
                }
            }
            return (T) objAxisPoint;
        }

        /**
         * 根据传入Class移除相应的接口实例
         *
         * @param clazz Class 接口的Class
         * @param <T> 泛型 T
         */
        public final <T> void removeAxisPoint(Class<T> clazz) {
            Intrinsics.checkParameterIsNotNull(clazz, "clazz");
            // The entry is removed before unInit() runs, so a concurrent lookup will not return an
            // instance that is being torn down.
            Object objAxisPoint = mCenter.remove(clazz);
            Object objLifecycle = objAxisPoint;
            AxisLifecycle lifecycle = (AxisLifecycle) (!(objAxisPoint instanceof AxisLifecycle) ? null : objLifecycle);
            if (lifecycle != null) {
                lifecycle.unInit();
            }
        }
    }
}
