/*
 * Stand-in for the Baidu security SDK's OAID provider (com.baidu.sofire, not served by any
 * registry). The SDK asks the phone vendor's OAID service; this host has none, so there is no
 * OAID to give: getOaid returns "".
 */
package com.baidu.sofire.oaid;

public final class OaidProvider {
    private static final OaidProvider INSTANCE = new OaidProvider();

    private OaidProvider() {
    }

    public static OaidProvider getInstance() {
        return INSTANCE;
    }

    public String getOaid() {
        return "";
    }
}
