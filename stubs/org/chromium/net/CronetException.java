/*
 * Stand-in for Cronet's CronetException (the fork's Cronet is not in the tree or on a registry).
 */
package org.chromium.net;

import java.io.IOException;

public abstract class CronetException extends IOException {
    protected CronetException(String message, Throwable cause) {
        super(message, cause);
    }
}
