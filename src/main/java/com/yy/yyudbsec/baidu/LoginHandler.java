/*
 * Receives auth responses on the main looper and passes them on. A response with code 4 has its
 * payload decoded by d_2.a and is dispatched by type, either to a toast or to every registered
 * OnLoginEvent listener. init must supply a context before any toast can be shown.
 */
package com.yy.yyudbsec.baidu;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.yy.udbauth.b.a_2;
import com.yy.udbauth.b_2;
import com.yy.udbauth.d_2;

import java.util.ArrayList;
import java.util.List;

public class LoginHandler extends a_2 {
	private Context context = null;
	private static final String TAG = "LoginHandler";
	private static LoginHandler ins = new LoginHandler(Looper.getMainLooper());
	private List<OnLoginEvent> callback = new ArrayList<OnLoginEvent>();

	public static LoginHandler instance() {
		return ins;
	}

	public void addOnLoginEvent(OnLoginEvent event) {
		callback.add(event);
	}

	public LoginHandler(Looper loop) {
		super(loop);
	}

	public void init(Context context) {
		this.context = context;
	}

	@a_2.a_3(a = 200002)
	public void onAuthRes(final com.yy.udbauth.f.c.a_2.g resp) {
		Log.e(TAG, "onAuthRes --> " + resp.h);
		// Codes 200 and 4 skip the failure log, but only code 4 is decoded; code 200 does nothing
		// further.
		if (resp.c == 200 || resp.c == 4) {
			if (resp.c == 4) {
				b_2.b_3 msg = d_2.a(resp.d);

				if (msg instanceof b_2.g) {
					Toast.makeText(context, "Credit\u81ea\u52a8\u5237\u65b0\u6210\u529f", Toast.LENGTH_SHORT).show();
				} else if (msg instanceof b_2.a_2) {
					// nothing to do for this result
				} else if (msg instanceof b_2.h) {
					// Listeners run in the order they were added, and null entries are skipped.
					for (OnLoginEvent oj : callback) {
						if (oj != null) {
							oj.onLoginEvent((b_2.h) msg);
						}
					}
				} else if (msg instanceof b_2.p) {
					for (OnLoginEvent oj : callback) {
						if (oj != null) {
							oj.onRefreshPicCode((b_2.p) msg);
						}
					}
				}
			}
		} else {
			Log.e(TAG, "onLoginAPFailed!");
		}
	}

	public interface OnLoginEvent {
		void onLoginEvent(b_2.h hm);

		void onRefreshPicCode(b_2.p hm);
	}

	@a_2.a_3(a = 200005)
	public void onKickOff(final com.yy.udbauth.f.c.a_2.b_2 resp) {
		// Turns the resp.c bytes into text with the platform default charset.
		Toast.makeText(context, new String(resp.c), Toast.LENGTH_LONG).show();
	}
}
