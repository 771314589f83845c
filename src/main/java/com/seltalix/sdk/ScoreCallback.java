/*
 * Handles completion of a Facebook score request by closing the progress dialog and showing the
 * scores in a centered popup. The popup's title and invite text come from LangConfig, and the
 * invite text starts the same request as the gift screen's invite button. Each entry in the
 * response's "data" array becomes an FbScoreObj holding a name, score and user id, listed through
 * ScoreAdaper. The popup is sized to 80% of the visible display and shown on a post to the
 * activity's content view.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.facebook.ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for the score request; shows the scores in a popup.
 */
class ScoreCallback implements Request.Callback {
    /** Progress dialog. */
    private final ProgressDialog progressDialog;

    /** Activity instance. */ 
    private final Activity activity;

    /**
     * @param progressDialog progress dialog
     * @param activity Parent activity instance
     */
    ScoreCallback(final ProgressDialog progressDialog,
            final Activity activity) {
        // The dialog is cancelled on completion; the activity supplies the inflater, window
        // metrics and the view the popup is shown on.
        this.progressDialog = progressDialog;
        this.activity = activity;
    }

    @Override
    public void onCompleted(Response response) {
        Log.d(GameviewHandlerUtils.TAG, "putStore all:" + response);
        try {
            // Any exception from cancel is only logged, so the popup is still built.
            progressDialog.cancel();
        } catch (Exception e) {
            Log.w(GameviewHandlerUtils.TAG, e);
        }
 
        /* construct the PopupWindow */
      
        LayoutInflater layoutInflater 
                = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Inflated with no parent because the PopupWindow sets its size below.
        View popupView = layoutInflater.inflate(ResUtils.getResId(activity, "score_pop","layout"), null);  
        
        TextView title=(TextView)popupView.findViewById(ResUtils.getResId(activity, "score_title","id"));
        
        title.setText(LangConfig.getInstance().findMessage("gameview.phb"));
        TextView inviteText=(TextView)popupView.findViewById(ResUtils.getResId(activity, "inv_text","id"));
        inviteText.setText(LangConfig.getInstance().findMessage("gameview.inv.text"));
        inviteText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameviewHandlerUtils.request(activity);
			}
		});
        final View currentView = activity
                .findViewById(android.R.id.content);        
        ListView listView=(ListView)popupView.findViewById(ResUtils.getResId(activity, "lv","id"));
        List<FbScoreObj> data=new ArrayList<FbScoreObj>();
        GraphObject graphObject=response.getGraphObject();
        Log.d(GameviewHandlerUtils.TAG, "putStore all:" + graphObject);
        // A response with no graph object, such as a failed request, leaves the list empty.
        JSONObject jo=graphObject==null?new JSONObject():graphObject.getInnerJSONObject();
        try {
			// Each entry needs user.name, user.id and score; a missing "data" key leaves the list
			// empty, and the first bad entry ends the loop, keeping the entries parsed before it.
			JSONArray jsonArray= jo.getJSONArray("data");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				FbScoreObj fbScoreObj=new FbScoreObj(jsonObject.getJSONObject("user").getString("name"),jsonObject.getInt("score"),jsonObject.getJSONObject("user").getString("id"));
				data.add(fbScoreObj);
			}
		} catch (JSONException e) {
			Log.w(GameviewHandlerUtils.TAG, e);
		}
        ListAdapter adapter=new ScoreAdaper(activity,data);
        listView.setAdapter(adapter);        
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		final Rect rect = new Rect();
		View decorView = activity.getWindow().getDecorView();
		decorView.getWindowVisibleDisplayFrame(rect);
     	Log.i(GameviewHandlerUtils.TAG, "showAdView() rect:" + rect.top);
		
		int width;
		int height;
		// Example: landscape with metrics 800 wide, 1280 high and rect.top 50 takes the swapped
		// branch, giving width 1280 and height 750, so the popup is 1024 by 600.
		if (GameviewHandlerUtils.ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
			if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
				Log.d(GameviewHandlerUtils.TAG, "sky config a");
				// The status-bar height in rect.top is taken off the screen's height.
				height = displaymetrics.heightPixels - rect.top;
				width = displaymetrics.widthPixels;
			} else {
				Log.d(GameviewHandlerUtils.TAG, "sky config ay");
				width = displaymetrics.heightPixels;
				height = displaymetrics.widthPixels - rect.top;
			}
		} else {
			Log.d(GameviewHandlerUtils.TAG, "sky config b");
			height = displaymetrics.heightPixels - rect.top;
			width = displaymetrics.widthPixels;
		}
		
		
        // The int casts drop fractions, so 0.8 of 799 becomes 639.
        final PopupWindow popupWindow = new PopupWindow(popupView, (int)(width*0.8), (int)(height*0.8));        
        popupWindow.setOutsideTouchable(false);       
        Log.d(GameviewHandlerUtils.TAG, "showAdView() initial finish");
		// showAtLocation runs later from the content view's queue; a failure there is only logged
		// and the popup stays hidden.
		currentView.post(new Runnable() {
			public void run() {
				try {
					Log.d(GameviewHandlerUtils.TAG, "showAdView() initial show");
					popupWindow.showAtLocation(currentView, Gravity.CENTER, 0, 0);
				} catch (Exception e) {
					Log.w(GameviewHandlerUtils.TAG, e);
				}
			}
		});
        
        // The close button only dismisses a popup that is showing, so repeated taps do nothing.
        popupView.findViewById(ResUtils.getResId(activity, "imageView2","id")).setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();  
                }
            }  
        });
    }
    
}
