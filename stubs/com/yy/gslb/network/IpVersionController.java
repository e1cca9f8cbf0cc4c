/*
 * Stand-in for the HttpDNS (GSLB) SDK's IpVersionController (a vendor SDK not in the tree or on a
 * registry): which IP versions lookups use, read from the machine's stack (see NetworkStatus).
 */
package com.yy.gslb.network;

public class IpVersionController {
    private static final IpVersionController INSTANCE = new IpVersionController();

    public static IpVersionController getInstance() {
        return INSTANCE;
    }

    public int getIpVersion() {
        return NetworkStatus.getInstanceClone().getStatus();
    }
}
