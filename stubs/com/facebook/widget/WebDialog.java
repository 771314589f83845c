// Stand-in for the Facebook Android SDK 3.x WebDialog: not the real SDK; instead of Facebook's web
// page the feed and requests dialogs show their parameters with two buttons. The first
// (android.R.id.button1, "Post" or "Send") completes: the listener gets "post_id" (feed) or
// "request" (requests). The second (android.R.id.button2, "Cancel") or back cancels: the listener
// gets a FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	private static int answerCount;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * The Session argument is ignored in this stub; the SDK's builder takes the access token
		 * and app id for the dialog from it.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, "Post", "post_id", params, listener);
		}
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, "Send", "request", params, listener);
		}
	}

	private WebDialog(Context context, String action, final String resultKey, Bundle params,
			final OnCompleteListener listener) {
		super(context);
		setTitle("Facebook");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText(String.valueOf(params));
		layout.addView(text);
		Button complete = new Button(context);
		complete.setId(android.R.id.button1);
		complete.setText(action);
		layout.addView(complete);
		Button cancel = new Button(context);
		cancel.setId(android.R.id.button2);
		cancel.setText("Cancel");
		layout.addView(cancel);
		setContentView(layout);

		complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Bundle values = new Bundle();
				// The value comes from a counter shared by every dialog, so the answers run
				// post_id_1, then request_2 and so on, whereas the SDK returns the ids that
				// Facebook sends back.
				values.putString(resultKey, resultKey + "_" + (++answerCount));
				if (listener != null)
					listener.onComplete(values, null);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null)
					listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
	}
}
