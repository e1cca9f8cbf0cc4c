/*
 * Supplies CronetHostResolver's native calls. get returns an installed test mock when testing is
 * enabled. Otherwise it checks that the native library is loaded and returns a new instance, whose
 * methods pass their arguments unchanged to the matching GEN_JNI entry points.
 */
package org.chromium.net.impl;

import org.chromium.base.JniStaticTestMocker;
import org.chromium.base.NativeLibraryLoadedStatus;
import org.chromium.base.annotations.CheckDiscard;
import org.chromium.base.natives.GEN_JNI;

@CheckDiscard("crbug.com/993421")
final class CronetHostResolverJni implements CronetHostResolver.Natives {
    private static CronetHostResolver.Natives testInstance;
    /**
     * Installing a mock throws unless GEN_JNI.TESTING_ENABLED is set, so only test builds can
     * replace the native implementation.
     */
    public static final JniStaticTestMocker<CronetHostResolver.Natives> TEST_HOOKS =
            new JniStaticTestMocker<CronetHostResolver.Natives>() {
        @Override
        public void setInstanceForTesting(CronetHostResolver.Natives instance) {
            if (!GEN_JNI.TESTING_ENABLED) {
                throw new RuntimeException("Tried to set a JNI mock when mocks aren't enabled!");
            }
            testInstance = instance;
        }
    };

    public static CronetHostResolver.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            if (testInstance != null) {
                return testInstance;
            }
            // When every native implementation must have a mock and none is installed, falling
            // through to the real library is refused.
            if (GEN_JNI.REQUIRE_MOCK) {
                throw new UnsupportedOperationException("No mock found for the native implementation for org.chromium.net.impl.CronetHostResolver.Natives. The current configuration requires all native implementations to have a mock instance.");
            }
        }
        NativeLibraryLoadedStatus.checkLoaded(false);
        // A new forwarder is created on each call; it has no fields, so any instance behaves the
        // same.
        return new CronetHostResolverJni();
    }

    @Override
    public long createCronetHostResolver(CronetHostResolver impl, boolean resolveSync) {
        return GEN_JNI.org_chromium_net_impl_CronetHostResolver_createCronetHostResolver(impl,  resolveSync);
    }

    @Override
    public void onLookupSuccess(long NativeResolverId, long NativeReqId, String invalidHostStrList,  String hostResolveResultStrList) {
        GEN_JNI.org_chromium_net_impl_CronetHostResolver_onLookupSuccess(NativeResolverId, NativeReqId, invalidHostStrList, hostResolveResultStrList);
    }

    @Override
    public void onLookupError(long NativeResolverId, long NativeReqId, int errcode) {
        GEN_JNI.org_chromium_net_impl_CronetHostResolver_onLookupError(NativeResolverId, NativeReqId, errcode);
    }
}
