/*
 * Relays a login request from another app to AuthorityActivity and hands that activity's answer
 * back unchanged. For action_login, onCreate stamps the bundle with the caller's package and an
 * MD5 hex digest of its signatures, then starts AuthorityActivity for a result. onActivityResult
 * copies that result into this activity's result and finishes, while a missing intent, an unknown
 * action or a back press end with fixed codes.
 */
package com.yy.android.udbauth.open.agent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class AgentActivity extends Activity {

	// startlogin
	private void startLogin(Bundle bundle, int code) {

		// getCallingPackage is null unless this activity was started for a result, so the caller
		// must use startActivityForResult for the package to be known.
		String packageName = getCallingPackage(); // 获取调用AgentActivity的包名
		String signHash = getPackageSignatureHash(packageName); // 获取调用方签名md5值

		// 将调用方的包名和签名作为参数放入bundle，以便传入AuthorityActivity
		// Without a bundle AuthorityActivity gets none and answers 444222002 itself.
		if (bundle != null) {
			bundle.putString("calling_package", packageName);
			bundle.putString("calling_sign", signHash);
		}
		Intent intent = new Intent(AgentActivity.this, AuthorityActivity.class);
		intent.putExtra("bundle", bundle);

		// 启动AuthorityActivity并等待其返回结果
		startActivityForResult(intent, code);
	}

	// 弹出令牌操作，此处为空实现
	private void showPopupToken(Bundle bundle, int code) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 将AuthorityActivity返回的结果原样传回调用方
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; whatever AuthorityActivity returns, including its data,
		// becomes this activity's result.
		setResult(resultCode, data);
		finish();  // 结束AgentActivity
	}

	@Override
	public void onBackPressed() {
		// 用户返回时的结果码
		setResult(444111002);
		// The result must be set before super.onBackPressed, which finishes the activity.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Color 0 is fully transparent, so the window shows no background of its own.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		if (getIntent() == null) {
			setResult(444222000);
			finish();
			return;
		}
		String action = getIntent().getStringExtra("action");
		// 读取传入的action与request_code，并据此决定执行哪一个操作
		int requestCode = getIntent().getIntExtra("request_code", 0);
		Bundle bundle = getIntent().getBundleExtra("bundle"); // 获取传入的参数bundle
		// Comparing from the literal makes a missing action fall through to the else branch
		// instead of throwing.
		if ("action_login".equals(action)) {
			// 如果action字段为“action_login”调用登录授权页面
			startLogin(bundle, requestCode);
		} else if ("action_popup_token".equals(action)) {
			// 如果action字段为“action_popup_token”执行弹出令牌操作
			showPopupToken(bundle, requestCode);
		} else {
			// 非法字段
			setResult(444222001);
			finish();
		}
	}

	/**
	 * 根据调用方包名生成其签名的md5值
	 *
	 * @param packageName
	 *            调用方包名
	 *
	 * @return 调用方签名md5值，失败时返回空字符串
	 */
	private String getPackageSignatureHash(String packageName) {
		ByteArrayOutputStream baos = null;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			baos = new ByteArrayOutputStream();
			Signature[] signatures = packageInfo.signatures;
			// The bytes of every non-null signature are appended in array order, so the digest
			// covers all of them and depends on their order.
			for (Signature partBs : signatures) {
				if (partBs != null) {
					baos.write(partBs.toByteArray());
				}
			}
			baos.flush();
			String hash = this.md5Hex(baos.toByteArray());
			return hash;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException ignored) {
				;
			}

		}

		// Reached only after an exception, for example when the package is not installed.
		return "";
	}

	private String md5Hex(byte[] toDigest) {
		char[] hexChar = new char[]{'0', '1', '2', '3', '4', '5',
				'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(toDigest);
			byte[] digest = messageDigest.digest();
			int len = digest.length;
			char outStr[] = new char[len * 2];
			int k = 0;
			for (int i = 0; i < len; i++) {
				byte byte0 = digest[i];
				// byte0 is promoted to int with sign extension, so the mask keeps four bits: for
				// 0xF3, 0xFFFFFFF3 >>> 4 & 0xf gives 15 ('F') and 0xF3 & 0xf gives 3, yielding
				// "F3"; a 16-byte digest gives 32 uppercase hex characters.
				outStr[k++] = hexChar[byte0 >>> 4 & 0xf];
				outStr[k++] = hexChar[byte0 & 0xf];
			}
			return new String(outStr);
		} catch (Exception exception) {
			ThrowableExtension.printStackTrace(exception);
			return "";
		}
	}
}
