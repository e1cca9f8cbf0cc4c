// Stand-in for Getui's debug log sink.
package com.igexin.sdk;

/**
 * Stand-in for Getui's debug log sink.
 */
public interface IUserLoggerInterface {
    void log(String s);
}
