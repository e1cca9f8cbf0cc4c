/*
 * Stand-in for Chromium's generated GEN_JNI (made per build of the Cronet fork; its native library
 * is not in the tree). The methods stay native, as generated: without the library a call throws
 * UnsatisfiedLinkError.
 */
package org.chromium.base.natives;

public final class GEN_JNI {
    public static boolean TESTING_ENABLED;
    public static boolean REQUIRE_MOCK;

    private GEN_JNI() {
    }

    public static native long org_chromium_net_impl_CronetHostResolver_createCronetHostResolver(Object impl, boolean resolveSync);

    public static native void org_chromium_net_impl_CronetHostResolver_onLookupSuccess(long nativeResolverId, long nativeReqId, String host, String results);

    public static native void org_chromium_net_impl_CronetHostResolver_onLookupError(long nativeResolverId, long nativeReqId, int errcode);
}
