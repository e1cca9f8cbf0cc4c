/*
 * Stand-in for the Cronet fork's ICronetHostResolverDelegate (not in the tree or on a registry):
 * the app's own resolver. lookup returns the addresses at once, or null and hands them later to
 * the callback.
 */
package org.chromium.net;

import java.net.InetAddress;
import java.util.List;

public abstract class ICronetHostResolverDelegate {
    public abstract List<InetAddress> lookup(String hostname, long dnsOptMaxTime, long dnsiMaxTime,
                                             HostResolveCompletionCallback callback);
}
