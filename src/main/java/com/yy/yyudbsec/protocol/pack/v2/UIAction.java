/*
 * Holds the short constants 0, 1 and 8 for success, failure and kick-off outcomes, with no
 * instance members.
 */
package com.yy.yyudbsec.protocol.pack.v2;

public final class UIAction {

    /**
     * 成功
     */
    public static final short SUCCESS = 0;

    /**
     * 失败
     */
    public static final short FAILED = 1;

    /**
     * 踢下线
     */
    public static final short KICK_OFF = 8;
}
