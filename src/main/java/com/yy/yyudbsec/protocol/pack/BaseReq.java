/*
 * Abstract request: a Packable that also reports its command number, account, target service name
 * and a text description.
 */
package com.yy.yyudbsec.protocol.pack;

public abstract class BaseReq implements Packable {
    public abstract int getCommand();
    public abstract void setAccount(String account);
    public abstract String getAccount();
    public abstract String getService();
    public abstract String getDescription();
}
