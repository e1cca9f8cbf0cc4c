// Stand-in for the result of a JiGuang tag/alias operation: its error code.
package cn.jpush.android.api;

/**
 * Stand-in for the result of a JiGuang tag/alias operation: its error code.
 */
public class JPushMessage {
    public int errorCode;
}
