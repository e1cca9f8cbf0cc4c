/*
 * Contract for objects that register and unregister against an Android Context, each call
 * returning an IReceiver.
 */
package com.yy.yyudbsec.receiver;

import android.content.Context;

public interface IReceiver {

	public IReceiver register(Context context);	
	public IReceiver unregister(Context context);
}
