// Stand-in for the Tencent XG push SDK's XGPushManager: not the real SDK; a push service that
// registers the device with a generated token (answered on the main thread) and keeps the local
// notifications added, until they are cleared.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XGPushManager {

	private static final List<XGLocalMessage> localNotifications = new ArrayList<XGLocalMessage>();

	/**
	 * Always succeeds with a random token; the real SDK gets its token from its server.
	 */
	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final String token = UUID.randomUUID().toString().replace("-", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	public static synchronized void addLocalNotification(Context context, XGLocalMessage message) {
		localNotifications.add(message);
	}

	public static synchronized void clearLocalNotifications(Context context) {
		localNotifications.clear();
	}

	/** For tests: the local notifications kept so far. */
	public static synchronized List<XGLocalMessage> getLocalNotifications() {
		return new ArrayList<XGLocalMessage>(localNotifications);
	}
}
