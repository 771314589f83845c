/*
 * View ids are resolved by name through ResUtils at run time and stored, because onClick tells the
 * back image from the submit button only by comparing ids. Submitting reads both fields fresh and
 * shows a non-cancelable progress dialog. It then calls the handler's forget() and answers in the
 * callback, which closes the dialog before showing any toast.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a forgotten password to the account's e-mail; shows the server's answer
 * and closes when it succeeded.
 */
public class MfaceForgetActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MfaceForgetActivity.class.getSimpleName();
    /**
     * Resolved once in onCreate; onClick compares clicked views against it.
     */
    private int backImgId;
    private int submitId;
    private ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getResId(this, "mface_forget", "layout"));

        backImgId = ResUtils.getResId(this, "imageView2", "id");
        findViewById(backImgId).setOnClickListener(this);

        submitId = ResUtils.getResId(this, "btn_submit", "id");
        Button submit = (Button) findViewById(submitId);
        submit.setText(LangConfig.getInstance().findMessage("gameview.hit.forgetpwd"));
        submit.setOnClickListener(this);

        GameviewHandlerUtils.setIconStatus(this);

        EditText username = (EditText) findViewById(ResUtils.getResId(this, "et_id", "id"));
        username.setHintTextColor(Color.GRAY);
        username.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
        EditText email = (EditText) findViewById(ResUtils.getResId(this, "et_email", "id"));
        email.setHintTextColor(Color.GRAY);
        email.setHint(LangConfig.getInstance().findMessage("gameview.hit.email"));

        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss it by tapping away while the request runs;
        // only the callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.hit.sbm"));
    }

    public void onClick(View v) {
        if (v.getId() == backImgId) {
            finish();
        } else if (v.getId() == submitId) {
            // Fields are read anew on each click, so edits made after a failed attempt are used.
            String id = ((EditText) findViewById(ResUtils.getResId(this, "et_id", "id"))).getEditableText().toString();
            String email = ((EditText) findViewById(ResUtils.getResId(this, "et_email", "id"))).getEditableText().toString();
            // Only the user name must be non-blank after trimming; the e-mail is sent as typed,
            // even when empty.
            if (id.trim().length() == 0) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.username.not.empty"), Toast.LENGTH_LONG).show();
                return;
            }
            progressDialog.show();
            GameviewHandlerUtils.getInstance(this).forget(id, email, new HandlerCallback<JSONObject>() {
                @Override
                public void run(JSONObject result) {
                    Log.d(TAG, "forgetResult:" + result);
                    // Closed before any toast, whatever the answer turns out to be.
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    try {
                        // No answer at all shows the generic data error and leaves the screen
                        // open.
                        if (result == null) {
                            Toast.makeText(MfaceForgetActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                        } else {
                            // The message toast comes before the code check. When "code" is
                            // missing, getInt throws after the message is shown, so a second,
                            // data-error toast follows and the screen stays open.
                            Toast.makeText(MfaceForgetActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                            if (result.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                                // Only a SUCCESS code closes the screen; any other code leaves the
                                // form open for another try.
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, e);
                        Toast.makeText(MfaceForgetActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
