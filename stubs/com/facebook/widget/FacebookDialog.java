// Stand-in for the Facebook Android SDK 3.x FacebookDialog: not the real SDK; the native share
// dialog needs the Facebook app, which the stand-in says is absent unless a test sets it present.
// present() starts nothing; the result comes back through UiLifecycleHelper.onActivityResult.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FacebookDialog {

	private static boolean nativeAppInstalled;

	private final Bundle params;

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class PendingCall {
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class ShareDialogBuilder {
		private final Bundle params = new Bundle();

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setName(String name) {
			params.putString("name", name);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			params.putString("caption", caption);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			params.putString("description", description);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			params.putString("link", link);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			params.putString("picture", picture);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(params);
		}
	}

	private FacebookDialog(Bundle params) {
		this.params = params;
	}

	public PendingCall present() {
		Log.d("FacebookDialog", "present " + params);
		return new PendingCall();
	}

	/** Whether the Facebook app is installed: false unless setNativeAppInstalled(true). */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return nativeAppInstalled;
	}

	/** For tests: makes the stand-in say the Facebook app is installed (or not). */
	public static void setNativeAppInstalled(boolean installed) {
		nativeAppInstalled = installed;
	}

	public static String getNativeDialogPostId(Bundle result) {
		return result.getString("com.facebook.platform.extra.POST_ID");
	}
}
