/*
 * Stand-in for Cronet's UploadDataProvider (the fork's Cronet is not in the tree or on a
 * registry): the body of a request. Here the engine takes the bytes at once.
 */
package org.chromium.net;

import java.io.IOException;

public abstract class UploadDataProvider {
    public abstract long getLength() throws IOException;

    /** The whole body. */
    public abstract byte[] readAll() throws IOException;
}
