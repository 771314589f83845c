/*
 * Collects an id, a password typed twice and, for a plain registration, an email, checks them
 * locally, then sends either a registration or a guest-binding request through
 * GameviewHandlerUtils. onCreate reads the Action extra once into binding. That flag then picks
 * the button label, hides the email field and chooses which request onClick sends. The request's
 * callback hides the progress dialog. On a success code it returns the JSON answer with the typed
 * id and password as this activity's result; any other answer is shown as a toast.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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
 * Registers an account; with the extra "Action"="Binding" it binds the saved guest account to a new
 * id and password instead, and forgets the guest's id and password. On success it returns the answer
 * (Login_Json, Login_Id, Login_Pw, BIND).
 */
public class MfaceRegActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MfaceRegActivity.class.getSimpleName();
    /**
     * Resource ids of the back image and the submit button, kept so onClick can tell the two
     * clicks apart.
     */
    private int backImgId;
    private int submitId;
    /**
     * True when started with Action=Binding; set once in onCreate and read again inside the
     * request callback.
     */
    private boolean binding;
    private ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getResId(this, "mface_reg", "layout"));

        binding = "Binding".equals(getIntent().getStringExtra("Action"));

        backImgId = ResUtils.getResId(this, "imageView2", "id");
        findViewById(backImgId).setOnClickListener(this);

        submitId = ResUtils.getResId(this, "btn_submit", "id");
        Button submit = (Button) findViewById(submitId);
        submit.setText(LangConfig.getInstance().findMessage(binding ? "guest.bind.account" : "gameview.reg"));
        submit.setOnClickListener(this);

        GameviewHandlerUtils.setIconStatus(this);

        setHint("et_id", "gameview.hit.userName");
        setHint("et_pw", "gameview.hit.pwd");
        setHint("et_pw2", "gameview.hit.pwd2");
        EditText email = setHint("et_email", "gameview.hit.email");
        // Binding sends no email, so its field is hidden and its text is never read on that path.
        if (binding) {
            email.setVisibility(View.GONE);
        }

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the screen stays blocked until the callback closes the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.hit.sbm"));
    }

    private EditText setHint(String id, String key) {
        EditText editText = (EditText) findViewById(ResUtils.getResId(this, id, "id"));
        editText.setHintTextColor(Color.GRAY);
        editText.setHint(LangConfig.getInstance().findMessage(key));
        return editText;
    }

    private String text(String id) {
        return ((EditText) findViewById(ResUtils.getResId(this, id, "id"))).getEditableText().toString();
    }

    public void onClick(View v) {
        if (v.getId() == backImgId) {
            finish();
        } else if (v.getId() == submitId) {
            final String id = text("et_id");
            final String pw = text("et_pw");
            // Checks run in this order and stop at the first failure: a blank id such as three
            // spaces gets the empty message, while "ab c" passes this test and fails the
            // alphanumeric one below.
            if (id.trim().length() == 0) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.username.not.empty"), Toast.LENGTH_LONG).show();
            } else if (!id.matches("[0-9A-Za-z]+")) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("username.match"), Toast.LENGTH_LONG).show();
            } else if (pw.trim().length() == 0) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.password.not.empty"), Toast.LENGTH_LONG).show();
            } else if (!pw.matches("[0-9A-Za-z]+")) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("password.match"), Toast.LENGTH_LONG).show();
            } else if (!pw.equals(text("et_pw2"))) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.pwd.not.same"), Toast.LENGTH_LONG).show();
            } else {
                progressDialog.show();
                HandlerCallback<JSONObject> callback = new HandlerCallback<JSONObject>() {
                    @Override
                    public void run(JSONObject result) {
                        Log.d(TAG, "regResult:" + result);
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        try {
                            // A null answer counts as unreadable data; a reply missing code or
                            // message throws JSONException and ends in the same toast.
                            if (result == null) {
                                Toast.makeText(MfaceRegActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                            } else if (result.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                                // The guest keys are removed only on success, so a failed binding
                                // keeps the guest login; commit writes them out before finish.
                                if (binding) {
                                    // the guest is an account now
                                    getSharedPreferences("data", 0).edit().remove("guestId").remove("guestPwd").commit();
                                }
                                Intent intent = new Intent();
                                intent.putExtra("Login_Json", result.toString());
                                intent.putExtra("Login_Id", id);
                                intent.putExtra("Login_Pw", pw);
                                // BIND is set to true for registration and binding alike.
                                intent.putExtra("BIND", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(MfaceRegActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.w(TAG, e);
                            Toast.makeText(MfaceRegActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                        }
                    }
                };
                if (binding) {
                    // With no saved guest, an empty string is sent as the guest id.
                    String guestId = getSharedPreferences("data", 0).getString("guestId", "");
                    GameviewHandlerUtils.getInstance(this).binding(id, pw, guestId, id, callback);
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // The device id is sent only with a plain registration.
                    String imei = telephonyManager.getDeviceId();
                    GameviewHandlerUtils.getInstance(this).reg(id, pw, text("et_email"), imei, callback);
                }
            }
        }
    }
}
