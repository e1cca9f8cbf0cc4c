/*
 * Holds one process-wide AuthorityProvider; getInstance throws IllegalArgumentException until
 * setInstance has stored a non-null provider.
 */
package com.yy.android.udbauth.open.agent;

public class AgentRegistry {

	private static AuthorityProvider instance = null;

	public static AuthorityProvider getInstance() {
		if (instance == null) {
			throw new IllegalArgumentException("请先初始化授权SDK!");
		}
		return instance;
	}

	public static void setInstance(AuthorityProvider instance) {
		AgentRegistry.instance = instance;
	}

}
