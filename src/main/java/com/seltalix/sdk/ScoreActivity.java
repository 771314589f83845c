/*
 * A full-screen, landscape leaderboard screen with a life-balance label and one list view that
 * shows either the global score list or the Facebook friends' score list. On create it loads the
 * balance into the label and the shared counter, then loads the global list at once. Both loaders
 * show the same progress dialog before their request and cancel it in their callback. Each loader
 * builds a fresh list and replaces the list view's adapter with a new ScorePenAdaper. Only the
 * friend list gets the counter and label, so sends from its rows can update them. The other
 * buttons open other screens or close this one.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.ResUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends Activity {
	private static final String TAG = ScoreActivity.class.getSimpleName();
	private ProgressDialog progressDialog;
	/**
	 * Shared with the friends adapter as the count of lives the player can send; loaded from the
	 * server when the screen opens with an open Facebook session.
	 */
	private AtomicInteger sendbalance = new AtomicInteger();
	private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws; that is why
		// this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Landscape is forced here and again in onResume, so the screen returns to landscape after
		// it is resumed.
		if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Layout and view ids are looked up by name and type strings through ResUtils instead of R
		// constants.
		setContentView(ResUtils.getResId(getApplicationContext(), "sorevalue", "layout"));
		textView=(TextView) findViewById(ResUtils.getResId(getApplicationContext(), "textView1", "id"));
		// The reply must hold data.Balance; for example, {"data":{"Balance":3}} sets the counter
		// and the label to 3. A null or malformed reply is caught and logged, which leaves the
		// counter at 0 and the label unchanged.
		GameviewHandlerUtils.getInstance(this).loadLifeBalance(this, new HandlerCallback<JSONObject>() {
			public void run(JSONObject t) {
				try {
					sendbalance.set(t.getJSONObject("data").getInt("Balance"));
					textView.setText(String.valueOf(sendbalance.get()));
				} catch (Exception e) {
					Log.w(TAG,e);
				}
			}
		});
		// The dialog must exist before loadAllScore, which shows it at once.
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("loading...");
		loadAllScore();
		
		findViewById(ResUtils.getResId(getApplicationContext(), "imageView4", "id")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadAllScore();
				
			}
		});
		
		
		
		findViewById(ResUtils.getResId(getApplicationContext(), "imageView2", "id")).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				loadFriendScore();
				
			}
		});
		
		
		
		// Needs an open Facebook session; without one only a toast is shown.
		findViewById(ResUtils.getResId(getApplicationContext(), "imageView8", "id")).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Session session =Session.getActiveSession();
				
				if (session !=null && session.isOpened()) {
					GameviewHandlerUtils.request(ScoreActivity.this);
				}else {
					Toast.makeText(ScoreActivity.this, "player not facebook login", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		
		findViewById(ResUtils.getResId(getApplicationContext(), "imageView6", "id")).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ScoreActivity.this, MsgActivity.class);
				ScoreActivity.this.startActivity(intent);
			}
		});
		
		
		findViewById(ResUtils.getResId(getApplicationContext(), "imageView7", "id")).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ScoreActivity.this, GiftActivity.class);
				ScoreActivity.this.startActivity(intent);
			}
		});

		// Started for a result with request code 0.
		findViewById(ResUtils.getResId(getApplicationContext(), "imageView9", "id")).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(ScoreActivity.this, MfaceBindActivity.class);
				ScoreActivity.this.startActivityForResult(intent, 0);
			}
		});
		findViewById(ResUtils.getResId(this, "back_button", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	 /**
	  * Fetches /{applicationId}/scores from the Graph API with the active session. Each entry's
	  * user.name, score and user.id become one row. Without an open session it shows a toast and
	  * cancels the dialog it just showed, so no request is made.
	  */
	 public void loadFriendScore(){
		 progressDialog.show();
	        Session session = Session.getActiveSession();
	        if (session != null && session.isOpened()) {
			Request request=Request.newGraphPathRequest(session,"/"+session.getApplicationId()+"/scores", new Request.Callback() {
				public void onCompleted(Response result) {
					Log.d(TAG, "putStore all:"+result);
					progressDialog.cancel();
					ListView listView=(ListView) findViewById(ResUtils.getResId(getApplicationContext(), "lv", "id"));
					List<FbScoreObj> data=new ArrayList<FbScoreObj>();
					GraphObject graphObject=result.getGraphObject();
					Log.d(TAG, "putStore all:"+graphObject);
					// getGraphObject is null when the request fails; the list is then left empty.
					JSONObject jsonObject=graphObject==null?new JSONObject():graphObject.getInnerJSONObject();
					try {
						// A JSONException inside the loop stops parsing, and the rows read before
						// it are kept; if the third entry lacks "user", two rows are shown. A
						// missing "data" array gives an empty list.
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							Log.d(TAG, "jsonObject fb:"+jsonObject2);
							FbScoreObj fbScoreObj=new FbScoreObj(jsonObject2.getJSONObject("user").getString("name"), jsonObject2.getInt("score"), jsonObject2.getJSONObject("user").getString("id"));
							data.add(fbScoreObj);
						}
					} catch (JSONException e) {
						Log.w(TAG,e);
					}
					// The adapter lowers the balance counter and label after each send.
					ListAdapter adapter=new ScorePenAdaper(ScoreActivity.this, data,sendbalance,textView);
					listView.setAdapter(adapter);
					
				}
			});
			request.executeAsync();
	        }else {
	        	Toast.makeText(this, "player not facebook login", Toast.LENGTH_LONG).show();
	        	progressDialog.cancel();
			}	
	 }
	 
     /**
      * Loads the global list from the server, reading name, credits and profile_pic from each
      * entry of data. The adapter gets no balance or label.
      */
     public void loadAllScore(){
		 progressDialog.show();
		 HandlerCallback<JSONObject> callback=new HandlerCallback<JSONObject>() {
				public void run(JSONObject t) {
					try {
						// The dialog is cancelled before any parsing, so it closes even when the
						// reply is bad.
						progressDialog.cancel();
						Log.d(TAG, String.valueOf(t));
						ListView listView=(ListView) findViewById(ResUtils.getResId(ScoreActivity.this, "lv", "id"));
						List<FbScoreObj> data=new ArrayList<FbScoreObj>();
						try {
							JSONArray jsonArray=t.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								FbScoreObj fbScoreObj=new FbScoreObj(jsonObject.getString("name"), jsonObject.getInt("credits"), jsonObject.getString("profile_pic"), false);
								data.add(fbScoreObj);
							}
						} catch (JSONException e) {
							Log.w(TAG,e);
						}
						ListAdapter adapter=new ScorePenAdaper(ScoreActivity.this, data);
						listView.setAdapter(adapter);
					} catch (Exception e) {
						Log.w(TAG,e);
					}
				}
			};
		GameviewHandlerUtils.getInstance(this).loadScoreData(callback);
	 }

	@Override
	protected void onResume() {
		if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// The dialog is closed whenever the screen stops; a callback that arrives later only
		// cancels a dialog that is not showing.
		if(this.progressDialog!=null){
			if(progressDialog.isShowing()){
				progressDialog.cancel();
			}
			progressDialog.dismiss();
		}
		super.onStop();
	}
	
	
}
