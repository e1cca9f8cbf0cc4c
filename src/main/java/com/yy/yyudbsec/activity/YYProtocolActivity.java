/*
 * Base activity for screens that talk to the server through NetworkManager. It builds a
 * ProtocolListenerImpl around itself, registers it in onStart and removes it in onStop, so a
 * screen is listening only while it is started. Subclasses override the protected on* hooks; by
 * default they log, and the timeout, error and connect-timeout hooks also close the progress
 * dialog and show a tip. openHome picks the next screen from how many accounts the local database
 * holds.
 */
package com.yy.yyudbsec.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.NetworkManager;
import com.yy.yyudbsec.ProtocolListener;
import com.yy.yyudbsec.ProtocolPacket;
import com.yy.yyudbsec.protocol.pack.ProtocolMessage;
import com.yy.yyudbsec.utils.DialogUtils;
import com.yy.yyudbsec.utils.LogUtils;

import java.sql.SQLException;

/**
 * 处理协议
 * 
 */
public class YYProtocolActivity extends BaseActivity {
	/**
	 * Created in onCreate with this activity.
	 */
	ProtocolController controller;
	
	private ProtocolListener listener = new ProtocolListenerImpl(this);
	
	protected void onSyncSuccess(long syncSeq) {
		LogUtils.debug(this, "onYYProtocolSyncSuccess");
	}

	protected void onRecvTimeout(ProtocolMessage request) {
		LogUtils.debug(this, "onYYProtocolRecvTimeout");
		DialogUtils.dismissProgress();
		DialogUtils.showTip(this, R.string.tip_error_timeout);
	}

	protected void onRecvSuccess(ProtocolMessage request, ProtocolPacket packet) {
		LogUtils.debug(this, "onYYProtocolRecvSuccess");
	}

	protected void onDisconnect() {
		LogUtils.debug(this, "onYYProtocolDisconnect");
	}

	protected void onConnect() {
		LogUtils.info(this, "onYYProtocolConnect!");
	}

	protected void onError() {
		LogUtils.debug(this, "onYYProtocolError");
		DialogUtils.dismissProgress();
		DialogUtils.showTip(this, R.string.tip_error_unknown);
	}

	protected void onConnTimeout() {
		LogUtils.debug(this, "onYYProtocolConnTimeout");
		DialogUtils.dismissProgress();
		DialogUtils.showTip(this, R.string.tip_error_network_disable);
	}

	protected void onSyncFailure() {
		LogUtils.debug(this, "onYYProtocolSyncFailure");
	}

	protected void onSyncTimeout() {
		LogUtils.debug(this, "onYYProtocolSyncTimeout");
	}

	protected void openHome() {
		Intent intent;
		// Stays 0 if the query throws, so a database error sends the user to LoginBindActivity.
		int havedAccountNumber = 0;
		try {
			// The long count is narrowed to int.
			havedAccountNumber = (int)GalneDexApplication.database.getAccountSize();
		} catch (SQLException e) {
			LogUtils.error(this, e);
		}
		if (havedAccountNumber > 0) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, LoginBindActivity.class);
		}
		// CLEAR_TOP removes activities above an existing instance of the target, and finish closes
		// this one as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new ProtocolController(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		NetworkManager.getInstance().addListener(listener);
	}

	@Override
	protected void onStop() {
		// Removed before super.onStop, pairing with the addListener in onStart.
		NetworkManager.getInstance().removeListener(listener);
		super.onStop();
	}

}
