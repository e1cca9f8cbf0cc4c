/*
 * Abstract response: a Packable that also exposes a settable result code, message and account,
 * plus a read-only status and a text description.
 */
package com.yy.yyudbsec.protocol.pack;

public abstract class BaseRes implements Packable {

    public abstract int getCode();
    public abstract void setMessage(String message);
    public abstract String getMessage();
    public abstract void setAccount(String account);
    public abstract String getAccount();
    public abstract String getStatus();
    public abstract String getDescription();

    public abstract void setCode(int code);
}
