package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush SDK: there is no push server, so init only logs; messages come as the
 * app's own MESSAGE_RECEIVED_ACTION broadcasts.
 */
public class JPushInterface {
	public static void init(Context context) {
		Log.i("JPushInterface", "init (push stand-in, no push server)");
	}
}
