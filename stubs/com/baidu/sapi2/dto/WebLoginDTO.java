/*
 * Stand-in for Baidu's pass SDK login request (the login page's type).
 */
package com.baidu.sapi2.dto;

public class WebLoginDTO {
    public String loginType;
}
