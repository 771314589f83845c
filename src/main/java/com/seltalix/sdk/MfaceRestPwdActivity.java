/*
 * Takes an id, the old password and a new password typed twice, checks them locally and sends a
 * change-password request through GameviewHandlerUtils. onCreate only sets labels, hints and a
 * blocking progress dialog. onClick runs the checks and, when they pass, shows the dialog and
 * starts the request. The callback closes the dialog. On a success code it writes the id and new
 * password to the "data" preferences before returning them as the result; other answers are shown
 * as toasts.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Changes an account's password; on success it saves the id and the new password where the login
 * screen reads them, and returns Login_RestPwd, Login_Id and Login_Pw for it to fill in.
 */
public class MfaceRestPwdActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MfaceRestPwdActivity.class.getSimpleName();
    /**
     * Resource ids of the back image and submit button, compared against the clicked view in
     * onClick.
     */
    private int backImgId;
    private int submitId;
    private ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getResId(this, "mface_restpwd", "layout"));

        backImgId = ResUtils.getResId(this, "imageView2", "id");
        findViewById(backImgId).setOnClickListener(this);

        submitId = ResUtils.getResId(this, "btn_submit", "id");
        Button submit = (Button) findViewById(submitId);
        submit.setText(LangConfig.getInstance().findMessage("gameview.hit.resetpwd"));
        submit.setOnClickListener(this);

        GameviewHandlerUtils.setIconStatus(this);

        setHint("et_id", "gameview.hit.userName");
        setHint("et_opw", "gameview.hit.oldpwd");
        setHint("et_pw", "gameview.hit.newpwd");
        setHint("et_pw2", "gameview.hit.pwd2");

        progressDialog = new ProgressDialog(this);
        // Not cancelable: the dialog stays until the request's callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.hit.sbm"));
    }

    /**
     * Returns nothing, since no field here needs hiding afterwards.
     */
    private void setHint(String id, String key) {
        EditText editText = (EditText) findViewById(ResUtils.getResId(this, id, "id"));
        editText.setHintTextColor(Color.GRAY);
        editText.setHint(LangConfig.getInstance().findMessage(key));
    }

    private String text(String id) {
        return ((EditText) findViewById(ResUtils.getResId(this, id, "id"))).getEditableText().toString();
    }

    public void onClick(View v) {
        if (v.getId() == backImgId) {
            finish();
        } else if (v.getId() == submitId) {
            final String id = text("et_id");
            final String opw = text("et_opw");
            final String pw = text("et_pw");
            // The first failing check wins. Only the id and the new password must be letters and
            // digits; the old password only has to be non-blank, so "old pw!" passes.
            if (id.trim().length() == 0) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.username.not.empty"), Toast.LENGTH_LONG).show();
            } else if (!id.matches("[0-9A-Za-z]+")) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("username.match"), Toast.LENGTH_LONG).show();
            } else if (opw.trim().length() == 0 || pw.trim().length() == 0) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.password.not.empty"), Toast.LENGTH_LONG).show();
            } else if (!pw.matches("[0-9A-Za-z]+")) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("password.match"), Toast.LENGTH_LONG).show();
            } else if (!pw.equals(text("et_pw2"))) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.pwd.not.same"), Toast.LENGTH_LONG).show();
            } else {
                progressDialog.show();
                // id, opw and pw are final so this anonymous callback can read them after onClick
                // returns.
                GameviewHandlerUtils.getInstance(this).restPwd(id, opw, pw, new HandlerCallback<JSONObject>() {
                    @Override
                    public void run(JSONObject result) {
                        Log.d(TAG, "restPwdResult:" + result);
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        try {
                            // A null answer, or a reply missing code or message, ends in the data
                            // error toast.
                            if (result == null) {
                                Toast.makeText(MfaceRestPwdActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                            } else if (result.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                                // Saved under the keys id and pw; commit is synchronous, so the
                                // values are stored before finish.
                                SharedPreferences.Editor sharedata = getSharedPreferences("data", 0).edit();
                                sharedata.putString("id", id);
                                sharedata.putString("pw", pw);
                                sharedata.commit();
                                Intent intent = new Intent();
                                // Login_RestPwd is the string "1", not a boolean.
                                intent.putExtra("Login_RestPwd", "1");
                                intent.putExtra("Login_Id", id);
                                intent.putExtra("Login_Pw", pw);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(MfaceRestPwdActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.w(TAG, e);
                            Toast.makeText(MfaceRestPwdActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }
}
