/*
 * Stand-in for Baidu's pass SDK account-tools request (which tool page to open, e.g. 4 = appeal).
 */
package com.baidu.sapi2.dto;

import android.content.Context;

public class AccountToolsDTO {
    public Context context;
    public int toolsType;
}
