/*
 * Contract the host registers through AgentRegistry: the session token, an optional login page,
 * account lookup and refresh, and starting an add-account flow.
 */
package com.yy.android.udbauth.open.agent;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface AuthorityProvider {

	public String getSessionToken();

	public Intent getLoginIntent(Activity activity);

	public List<AccountInfo> listAccounts(String key);

	public List<AccountInfo> findAccounts(String uid);

	public AccountInfo refreshAccount(AccountInfo account);

	public void startAddAccount(Activity activity, String key);
}
