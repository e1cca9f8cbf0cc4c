package tv.athena.core.axis;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 获取相应接口的方法 Class<T> 实际是 Interface
 * 返回的实例为具体接口实现类的实例
 */
public final class Axis {

    public static final Companion Companion = new Companion(null);

    /**
     * Same as Companion.getService, for Kotlin callers.
     */
    public static <T> T getService(Class<T> serviceInterface) {
        return Companion.getService(serviceInterface);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * 获取具体服务，返回一个实现接口的实例
         *
         * @param <T> 泛型
         * @param serviceInterface 调用的接口
         * @return 服务提供者
         */
        public final <T> T getService(Class<T> serviceInterface) {
            Intrinsics.checkParameterIsNotNull(serviceInterface, "serviceInterface");
            // AxisCenter caches one instance per interface and returns null when none can be
            // built, so callers must handle null.
            return AxisCenter.Companion.getAxisPoint(serviceInterface);
        }

        /**
         * 如果你不需要这个服务了，想释放相应资源，可以主动调用这个接口进行资源释放
         *
         * @param serviceInterface 调用的接口
         * @param <T> 泛型
         */
        public final <T> void destroyService(Class<T> serviceInterface) {
            Intrinsics.checkParameterIsNotNull(serviceInterface, "serviceInterface");
            // Drops the cached instance and runs its unInit if it has one; a later getService
            // builds and inits a fresh instance.
            AxisCenter.Companion.removeAxisPoint(serviceInterface);
        }
    }
}
