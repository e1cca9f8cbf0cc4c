// Stand-in for a JiGuang command result: its command and message.
package cn.jpush.android.api;

/**
 * Stand-in for a JiGuang command result: its command and message.
 */
public class CmdMessage {
    public int cmd;
    public String msg;
}
