/*
 * Account picker opened by AuthorityActivity. It lists the provider's accounts for the passed
 * login key and returns the tapped one as a Serializable extra with RESULT_OK. The list is rebuilt
 * on every resume and new intent, so accounts added through the add-user row appear when the user
 * comes back.
 */
package com.yy.android.udbauth.open.agent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.activity.SystemBarTintActivity;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.utils.ToastUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class ChangeUserActivity extends SystemBarTintActivity {

	LinearLayout accountListLayout;
	View addUserLayout;

	List<AccountInfo> accounts;
	String loginKey;

	/**
	 * Removes old rows first, so repeated calls don't duplicate them. A null list from the
	 * provider shows a toast and leaves the add-user row without a new listener.
	 */
	private void renderAccounts() {
		accountListLayout.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		accounts = AgentRegistry.getInstance().listAccounts(loginKey);
		if (accounts != null) {
			for (AccountInfo account : accounts) {
				View view = inflater.inflate(R.layout.item_change_user, null);
				TextView tvUsername = (TextView) view
						.findViewById(R.id.item_change_user_tv_username);
				FinalImageView ivAvatar = (FinalImageView) view
						.findViewById(R.id.item_change_user_iv_avatar);
				tvUsername.setText(account.username);
				ivAvatar.setIsCircle(true);
				ivAvatar.loadImageResources(account.avatarUrl,
						R.drawable.account_small, R.drawable.account_small);
				// The tag carries the account to accountClickListener, which returns it.
				view.setTag(account);
				view.setOnClickListener(accountClickListener);
				accountListLayout.addView(view);
			}
			addUserLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AgentRegistry.getInstance().startAddAccount(
							ChangeUserActivity.this, loginKey);
				}
			});
		} else {
			ToastUtils.showLong("无法获取用户列表，可能未解锁！");
		}
	}

	View.OnClickListener accountClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			AccountInfo account = (AccountInfo) view.getTag();
			if (account == null) {
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("", account);
			setResult(RESULT_OK, intent);
			finish();
			ActionReporter.reportEvent("授权登录", "切换用户");
		}
	};

	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user);
		accountListLayout = (LinearLayout) findViewById(R.id.change_user_content_layout);
		addUserLayout = findViewById(R.id.change_user_add_user_layout);

		// Supplied by AuthorityActivity and may be null if no login key has been obtained yet.
		loginKey = getIntent().getStringExtra("auth_login_key");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		renderAccounts();
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		renderAccounts();
		super.onResume();
	}
}
