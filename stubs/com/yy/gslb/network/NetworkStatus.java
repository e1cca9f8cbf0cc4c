/*
 * Stand-in for the HttpDNS (GSLB) SDK's NetworkStatus (a vendor SDK not in the tree or on a
 * registry): the machine's IP stack read from its network interfaces. Status and network type are
 * 0 none, 1 IPv4 only, 2 IPv6 only, 3 both.
 */
package com.yy.gslb.network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class NetworkStatus {
    public static final int NONE = 0;
    public static final int IPV4_ONLY = 1;
    public static final int IPV6_ONLY = 2;
    public static final int DUAL_STACK = 3;

    private final int mStatus;

    private NetworkStatus(int status) {
        mStatus = status;
    }

    /** A snapshot taken now. */
    public static NetworkStatus getInstanceClone() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (NetworkInterface ni : Collections.list(interfaces)) {
                    if (!ni.isUp() || ni.isLoopback()) {
                        continue;
                    }
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                            continue;
                        }
                        v4 |= address instanceof Inet4Address;
                        v6 |= address instanceof Inet6Address;
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return new NetworkStatus((v4 ? IPV4_ONLY : 0) | (v6 ? IPV6_ONLY : 0));
    }

    public int getStatus() {
        return mStatus;
    }

    public int networkType() {
        return mStatus;
    }
}
