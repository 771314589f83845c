/*
 * Shows a full-screen landscape page of four prizes and lets the player collect them. On creation
 * it shows a progress dialog, asks GameviewHandlerUtils for the prize list, and keeps each prize's
 * status and the friends still needed in fields. Those fields then decide what a prize click does:
 * it reports the prize as already taken, sends a collect request, or says more friends are needed.
 * Both network callbacks update labels and fields and close the shared dialog. An invite button
 * works only with an open Facebook session.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.ResUtils;

import org.json.JSONObject;

/*
 * 礼物
 */
public class GiftActivity extends Activity {

	/**
	 * Shared by both network callbacks and onStop: shown before each request, cancelled when its
	 * callback ends.
	 */
	private ProgressDialog progressDialog;
	private Handler handler;

	/**
	 * Status codes as read by the switches below: 2 collected, 1 collectable, anything else
	 * locked. All four start at 0, so a click before the list loads shows the friends-needed
	 * toast.
	 */
	private int prizeAStatus = 0;
	private int prizeBStatus = 0;
	private int prizeCStatus = 0;
	private int prizeDStatus = 0;
	/**
	 * Taken from the last successful list load and only shown in the locked-prize toast.
	 */
	private int nextPrizeNeedFriend = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		handler = new Handler();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("loading...");
		progressDialog.show();

		// The layout must be set before the findViewById calls below, which look up views in it by
		// name.
		setContentView(ResUtils.getResId(this.getApplicationContext(), "msgvalue", "layout"));

		final View prizeA = findViewById(ResUtils.getResId(this.getApplicationContext(), "imageView1", "id"));
		final View prizeB = findViewById(ResUtils.getResId(this.getApplicationContext(), "imageView2", "id"));
		final View prizeC = findViewById(ResUtils.getResId(this.getApplicationContext(), "imageView3", "id"));
		final View prizeD = findViewById(ResUtils.getResId(this.getApplicationContext(), "imageView4", "id"));

		OnClickListener prizeListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status field is read at click time, so a prize marked 2 by a successful
				// collect is not requested again.
				if (v.getId() == prizeA.getId()) {
					dostatus(prizeAStatus, "A", (TextView) findViewById(ResUtils.getResId(GiftActivity.this,
							"textView5", "id")));
				} else if (v.getId() == prizeB.getId()) {
					dostatus(prizeBStatus, "B", (TextView) findViewById(ResUtils.getResId(GiftActivity.this,
							"textView6", "id")));
				} else if (v.getId() == prizeC.getId()) {
					dostatus(prizeCStatus, "C", (TextView) findViewById(ResUtils.getResId(GiftActivity.this,
							"textView7", "id")));
				} else if (v.getId() == prizeD.getId()) {
					dostatus(prizeDStatus, "D", (TextView) findViewById(ResUtils.getResId(GiftActivity.this,
							"textView8", "id")));
				}
			}

			// The status passed in is the value from the last prize-list load, or 2 once the prize
			// is collected here.
			public void dostatus(int status, final String value, final TextView textView) {
				switch (status) {
				case 2:
					Toast.makeText(GiftActivity.this, "You had got gift", Toast.LENGTH_LONG).show();
					break;
				case 1:
					if(!progressDialog.isShowing()) progressDialog.show();
					GameviewHandlerUtils.getInstance(getApplicationContext()).colPrize(value, new HandlerCallback<JSONObject>() {

						@Override
						public void run(final JSONObject t) {
							try {
								
								// The status field changes only on a success code; a null result
								// or any other code leaves it unchanged so the prize can be tried
								// again.
								if (t != null && t.getInt("code") == GameviewHandlerUtils.SUCCESS) {
									textView.setText("received");
									textView.setTextColor(Color.DKGRAY);
									// Any value other than A, B or C falls through to prize D; the
									// click handler passes only these four letters.
									if ("A".equals(value)) prizeAStatus = 2;
									else if ("B".equals(value)) prizeBStatus = 2;
									else if ("C".equals(value)) prizeCStatus = 2;
									else prizeDStatus = 2;
									Toast.makeText(GiftActivity.this, "can get gift", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(GiftActivity.this, "network error", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Log.w("GiftActivity", e);
							}finally{
								// Runs on success, failure and exception alike, so the dialog
								// never stays open after a collect attempt.
								if(progressDialog.isShowing())progressDialog.cancel();
							}
						}
					});
					break;

				default:
					Toast.makeText(GiftActivity.this, "You had not finish,need more than " + nextPrizeNeedFriend + " friends", Toast.LENGTH_LONG).show();
					break;
				}
			}

		};

		prizeA.setOnClickListener(prizeListener);
		prizeB.setOnClickListener(prizeListener);
		prizeC.setOnClickListener(prizeListener);
		prizeD.setOnClickListener(prizeListener);

		GameviewHandlerUtils.getInstance(this).getPrizeList(new HandlerCallback<JSONObject>() {

			// Label mapping: 2 gives "received", 1 gives "unlock", any other value gives "lock"; 2
			// and locked are greyed.
			public void setStatus(TextView textValue, int value) {
				switch (value) {
				case 2:
					textValue.setText("received");
					textValue.setTextColor(Color.DKGRAY);
					break;
				case 1:
					textValue.setText("unlock");
					break;
				default:
					textValue.setText("lock");
					textValue.setTextColor(Color.DKGRAY);
					break;
				}
			}

			@Override
			public void run(JSONObject t) {
				try {
					if (t != null && t.getInt("code") == GameviewHandlerUtils.SUCCESS) {
						JSONObject jsonObject = t.getJSONObject("data");
						// A missing key throws into the catch below, which finishes the activity.
						prizeAStatus = jsonObject.getInt("PrizeAStatus");
						prizeBStatus = jsonObject.getInt("PrizeBStatus");
						prizeCStatus = jsonObject.getInt("PrizeCStatus");
						prizeDStatus = jsonObject.getInt("PrizeDStatus");
						setStatus((TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView5", "id")), prizeAStatus);
						setStatus((TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView6", "id")), prizeBStatus);
						setStatus((TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView7", "id")), prizeCStatus);
						setStatus((TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView8", "id")), prizeDStatus);
						// Read after the labels are set, so if this key alone is missing the
						// labels are already updated when the catch finishes the activity.
						nextPrizeNeedFriend = jsonObject.getInt("NextPrizeNeedFriend");
					}else{
						// Posted through the handler made in onCreate, so finish runs on the
						// thread that created the activity.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								finish();
								
							}
						});						
					}
				} catch (Exception e) {
					Log.w("Exception", e);
					finish();
				}
				// Closes the dialog after success, failure or a caught exception.
				if (progressDialog.isShowing())
					progressDialog.cancel();
			}

		});
		

		findViewById(ResUtils.getResId(getApplicationContext(), "imageView", "id")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					// The same invite request is made from the score popup's invite text.
					GameviewHandlerUtils.request(GiftActivity.this);
				} else {
					Toast.makeText(GiftActivity.this, "player not facebook login", Toast.LENGTH_LONG).show();
				}
			}
		});
		findViewById(ResUtils.getResId(this, "back_button", "id")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {

		// Landscape is set again on each resume, as well as in onCreate.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		// Cancelling and then dismissing closes the dialog whatever stage a request is at;
		// callbacks that arrive later check isShowing first.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			progressDialog.dismiss();
		}

		super.onStop();
	}

}
