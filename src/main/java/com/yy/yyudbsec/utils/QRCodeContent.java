/*
 * Plain mutable holder for a URI string and a long lasttime, with getters and setters and no
 * validation.
 */
package com.yy.yyudbsec.utils;

public class QRCodeContent {
    private String uri;
    private long lasttime;


    public long getLasttime() {
        return lasttime;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }
}
