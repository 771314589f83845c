/*
 * Shows the player's server messages in a list. onCreate forces landscape, shows a loading dialog
 * and asks GameviewHandlerUtils for the messages. The callback turns each entry of the data array
 * into one three-line row. The list is filled only on a success code; a null answer, another code
 * or malformed JSON ends in a toast instead.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's messages from the server, one row each (title, content and date), in landscape like
 * the leaderboard that opens it.
 */
public class MsgActivity extends Activity {

    private static final String TAG = MsgActivity.class.getSimpleName();
    private ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(ResUtils.getResId(this, "msg_list", "layout"));

        findViewById(ResUtils.getResId(this, "back_button", "id")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Left cancelable, so Back can hide it; onStop also cancels it if the screen stops before
        // the answer.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("loading...");
        progressDialog.show();

        GameviewHandlerUtils.getInstance(this).getMessage(new HandlerCallback<JSONObject>() {
            @Override
            public void run(JSONObject result) {
                Log.d(TAG, "messages:" + result);
                // The dialog may already be hidden by Back or onStop, hence the check.
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                try {
                    if (result == null) {
                        Toast.makeText(MsgActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                    } else if (result.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                        List<String> rows = new ArrayList<String>();
                        // A missing data array throws JSONException; an empty one gives an empty
                        // list.
                        JSONArray data = result.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject msg = data.getJSONObject(i);
                            // optString yields an empty string for a missing key, so an entry with
                            // only a Title becomes that title followed by two empty lines.
                            rows.add(msg.optString("Title") + "\n" + msg.optString("Content") + "\n" + msg.optString("Date"));
                        }
                        ListView listView = (ListView) findViewById(ResUtils.getResId(MsgActivity.this, "lv", "id"));
                        // ArrayAdapter with a layout id needs msg_item to be a TextView, into
                        // which it puts each row's text.
                        listView.setAdapter(new ArrayAdapter<String>(MsgActivity.this, ResUtils.getResId(MsgActivity.this, "msg_item", "layout"), rows));
                    } else {
                        Toast.makeText(MsgActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.w(TAG, e);
                    Toast.makeText(MsgActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        super.onStop();
    }
}
