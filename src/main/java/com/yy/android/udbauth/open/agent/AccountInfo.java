/*
 * Serializable account record, passed between the authorization activities as intent extras.
 */
package com.yy.android.udbauth.open.agent;

import java.io.Serializable;

public class AccountInfo implements Serializable {

	public String username;

	public long uid;

	public String sessionKey;

	public String avatarUrl;

	public String mobToken;

}
