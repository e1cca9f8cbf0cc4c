/*
 * Stand-in for Cronet's UploadDataProviders (the fork's Cronet is not in the tree or on a
 * registry): a body from a byte array.
 */
package org.chromium.net;

public final class UploadDataProviders {
    private UploadDataProviders() {
    }

    public static UploadDataProvider create(final byte[] data) {
        return new UploadDataProvider() {
            @Override
            public long getLength() {
                return data.length;
            }

            @Override
            public byte[] readAll() {
                return data.clone();
            }
        };
    }
}
