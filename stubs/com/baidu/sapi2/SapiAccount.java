/*
 * Stand-in for Baidu's pass SDK (SAPI) account: the signed-in Baidu user.
 */
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String username;
    public String bduss;
}
