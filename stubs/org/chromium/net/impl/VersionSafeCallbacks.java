/*
 * Stand-in for Cronet's VersionSafeCallbacks (the fork's Cronet is not in the tree or on a
 * registry): the wrapper the engine keeps around the app's host resolver.
 */
package org.chromium.net.impl;

import java.net.InetAddress;
import java.util.List;

import org.chromium.net.HostResolveCompletionCallback;
import org.chromium.net.ICronetHostResolverDelegate;

public class VersionSafeCallbacks {
    public static final class CronetHostResolverDelegate {
        private final ICronetHostResolverDelegate mWrappedResolver;

        public CronetHostResolverDelegate(ICronetHostResolverDelegate resolver) {
            mWrappedResolver = resolver;
        }

        public List<InetAddress> lookup(String hostname, long dnsOptMaxTime, long dnsiMaxTime,
                                        HostResolveCompletionCallback callback) {
            return mWrappedResolver.lookup(hostname, dnsOptMaxTime, dnsiMaxTime, callback);
        }
    }
}
