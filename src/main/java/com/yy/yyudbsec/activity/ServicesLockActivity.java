/*
 * Lists accounts: loadAccounts fills accounts with the active account first and then the inactive
 * ones, and setupAccountList sets the title and binds an AccountAdapter over that list to the
 * ListView. onCreate has to find the ListView and load the accounts before binding.
 */
package com.yy.yyudbsec.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.widget.ListViewBinder;

import java.util.ArrayList;
import java.util.List;

public class ServicesLockActivity extends YYProtocolActivity implements
		View.OnClickListener {

	private  ListView accountListView;
	private  ListViewBinder accountListBinding;
	List<AccountData> accounts = new ArrayList<AccountData>();
	private Handler uiHandler = new Handler();

	List<View> accountViews = new ArrayList<View>();
	/**
	 * Masks part of an account by its length: up to 4 chars gives a fixed "****"; 5–6 hide indices
	 * 1–3 ("abcde" gives "a***e"); 7 hides index 4; 8 hides 4–5; 9–10 hide 4–6; 11 or more hide
	 * 6–9 ("13812345678" gives "138123****8").
	 */
	String maskAccount(String account) {
		switch (account.length()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			return "****";
		case 5:
		case 6:
			// String.replace swaps every occurrence of the slice, so matching text elsewhere in
			// the account is masked as well.
			return account.replace(account.substring(1, 4), "***");
		case 7:
			return account.replace(account.substring(4, 5), "*");
		case 8:
			return account.replace(account.substring(4, 6), "**");
		case 9:
		case 10:
			return account.replace(account.substring(4, 7), "***");
		default: // 11 or more
			return account.replace(account.substring(6, 10), "****");
		}
	}

	final void refreshAccounts(int accountIndex) {
		// Rebuilds the adapter over the current accounts list without reloading it.
		setupAccountList();
	}

	private void loadAccounts() {
		// Both lists are cleared first so a reload does not duplicate entries.
		accounts.clear();
		accountViews.clear();
		AccountData activeAccount = GalneDexApplication.instance.getActivedAccount();
		accounts.add(activeAccount);	
		List<AccountData> unactiveAccounts = GalneDexApplication.instance.getAllUnactivedAccount();
		accounts.addAll(unactiveAccounts);		
		Log.i("ServicesLockActivity","当前用户量："+accounts.size());
		
	}

	private void setupAccountList() {
		TextView textView = (TextView) findViewById(R.id.main_tx_title);
		textView.setText(R.string.more_item_manage_account);
		// The account cell layout and the empty layout are both handed to the adapter; a new
		// adapter is built on each call.
		AccountAdapter adapter = new AccountAdapter(this, this, accounts,
				R.layout.manage_account_cell, R.layout.view_main_item_list_empty);
		accountListBinding = new AccountListBinder(this, accountListView,
				adapter);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_account);
		accountListView = (ListView) findViewById(R.id.manage_account_lv_list);
		

		loadAccounts();
		setupAccountList();
	}
}
