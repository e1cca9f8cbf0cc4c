/*
 * Stand-in for the HttpDNS (GSLB) SDK's DnsResult (a vendor SDK not in the tree or on a registry):
 * the addresses of one host, all of them and split by family. The arrays are never null.
 */
package com.yy.gslb;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DnsResult {
    public String[] mIps;
    public String[] mIpsV4;
    public String[] mIpsV6;

    public DnsResult(List<String> ips) {
        List<String> v4 = new ArrayList<>();
        List<String> v6 = new ArrayList<>();
        for (String ip : ips) {
            (ip.indexOf(':') >= 0 ? v6 : v4).add(ip);
        }
        mIps = ips.toArray(new String[0]);
        mIpsV4 = v4.toArray(new String[0]);
        mIpsV6 = v6.toArray(new String[0]);
    }

    static DnsResult of(InetAddress[] addresses) {
        List<String> ips = new ArrayList<>();
        for (InetAddress address : addresses) {
            String ip = address.getHostAddress();
            // IPv6 literals lose their scope suffix, as the callers parse them back.
            if (address instanceof Inet6Address && ip.indexOf('%') >= 0) {
                ip = ip.substring(0, ip.indexOf('%'));
            }
            ips.add(ip);
        }
        return new DnsResult(ips);
    }
}
