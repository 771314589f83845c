/*
 * Binds a Facebook identity to an account name and password typed by the user. A tap on the bind
 * button checks the three text fields in order and stops at the first failure with a toast. If no
 * Facebook id is cached yet, it opens a Facebook session, records the login in preferences and
 * requests the user's profile, keeping name, email and id in fields. doBind confirms the pairing
 * in a dialog and sends everything to GameviewHandlerUtils.facebookBind. It closes the screen on
 * success, and on any failure it clears the cached Facebook fields so the next tap fetches them
 * again.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.ResUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MfacefbBindActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MfacefbBindActivity.class.getSimpleName();
    private int backImgId;
    private int bindfbId;
    /**
     * Facebook profile values cached between taps; facebookId being null is what triggers a new
     * session and profile request.
     */
    private String facebookName;
    private String facebookEmail;
    private String facebookId;
    /**
     * Created once in onCreate and shared by the profile request and the bind request; each path
     * shows it only if it is not already showing.
     */
    private GpProgressDialog gpProgressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getResId(this, "mface_facebookbind", "layout"));

        backImgId = ResUtils.getResId(this, "imageView2", "id");
        View iv = findViewById(backImgId);
        iv.setOnClickListener(this);

        bindfbId = ResUtils.getResId(this, "btn_bindfb", "id");
        Button bindfb = (Button) findViewById(bindfbId);
        bindfb.setText(LangConfig.getInstance().findMessage(LangConfig.getInstance().findMessage("facebook.bind")));
        bindfb.setOnClickListener(this);

        GameviewHandlerUtils.setIconStatus(this);

        // Only hints are set here; the fields are looked up again by id wherever their contents
        // are needed.
        EditText username = (EditText) findViewById(ResUtils.getResId(this, "et_id", "id"));
        EditText pwEt1 = (EditText) findViewById(ResUtils.getResId(this, "et_pw", "id"));
        EditText pwEt2 = (EditText) findViewById(ResUtils.getResId(this, "et_pw2", "id"));

        username.setHintTextColor(Color.GRAY);
        username.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
        pwEt1.setHintTextColor(Color.GRAY);
        pwEt1.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd"));
        pwEt2.setHintTextColor(Color.GRAY);
        pwEt2.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd2"));

        gpProgressDialog = new GpProgressDialog(this);
        gpProgressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.hit.sbm"));
    }

    public void onClick(View v) {
        if (v.getId() == backImgId) {
            finish();
        } else if (v.getId() == bindfbId) {
            EditText username = (EditText) findViewById(ResUtils.getResId(this, "et_id", "id"));
            EditText pwEt1 = (EditText) findViewById(ResUtils.getResId(this, "et_pw", "id"));
            EditText pwEt2 = (EditText) findViewById(ResUtils.getResId(this, "et_pw2", "id"));

            // Checks run in a fixed order: name present, name alphanumeric, password present,
            // password alphanumeric, passwords equal. Only the first failure is reported. For
            // example, a name of ab_1 fails the [0-9A-Za-z]+ pattern because of the underscore,
            // before any password check runs.
            if (username.getEditableText().toString() == null || username.getEditableText().toString().trim().length() == 0) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.username.not.empty"), Toast.LENGTH_LONG).show();
            } else {
                if (!username.getEditableText().toString().matches("[0-9A-Za-z]+")) {
                    Toast.makeText(this, LangConfig.getInstance().findMessage("username.match"), Toast.LENGTH_LONG).show();
                } else {
                    if (pwEt1.getEditableText().toString() == null || pwEt1.getEditableText().toString().trim().length() == 0) {
                        Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.password.not.empty"), Toast.LENGTH_LONG).show();
                    } else {
                        if (!pwEt1.getEditableText().toString().matches("[0-9A-Za-z]+")) {
                            Toast.makeText(this, LangConfig.getInstance().findMessage("password.match"), Toast.LENGTH_LONG).show();
                        } else {
                            // Only the first password is ever sent; the second field exists just
                            // for this equality check.
                            if (!pwEt1.getEditableText().toString().equals(pwEt2.getEditableText().toString())) {
                                Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.pwd.not.same"), Toast.LENGTH_LONG).show();
                            } else {
                                // With an id cached from an earlier attempt, the session and
                                // profile request are skipped and the bind is retried directly.
                                if (facebookId == null) {

                                    // The email permission is requested because the profile's
                                    // email is shown in the confirmation and sent with the bind.
                                    Session.openActiveSession(this, true, Arrays.asList(new String[]{"email", "public_profile", "user_friends"}), new Session.StatusCallback() {

                                        // callback when session changes state
                                        @Override
                                        public void call(Session session, SessionState state, Exception exception) {
                                            if (session.isOpened()) {
                                                //save state
                                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                SharedPreferences.Editor prefEditor = prefs.edit();
                                                // Written as soon as the session opens, before the
                                                // profile is fetched, so the settings menu shows its
                                                // log-out button even if the bind later fails.
                                                prefEditor.putBoolean("facebook_login", true);
                                                prefEditor.commit();

                                                Log.d("SKY ADD", "onSessionChange");
                                                if (!gpProgressDialog.isShowing()) {
                                                    gpProgressDialog.show();
                                                }
                                                // The profile request runs asynchronously; its
                                                // callback fills the cached fields and then goes
                                                // straight into doBind.
                                                Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

                                                    public void onCompleted(GraphUser user, Response response) {
                                                        Log.d(TAG, "facebook session:" + user);
                                                        // Without a user nothing is cached and the progress
                                                        // dialog is dismissed, so the next tap repeats the
                                                        // login path.
                                                        if (user == null) {
                                                            gpProgressDialog.cancel();
                                                            Toast.makeText(MfacefbBindActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                                                            return;
                                                        }
                                                        Log.d(TAG, "facebook session" + Session.getActiveSession().getPermissions());
                                                        facebookName = user.getUsername();
                                                        // String.valueOf turns a missing email property into
                                                        // the text null instead of throwing.
                                                        facebookEmail = String.valueOf(user.getProperty("email"));
                                                        facebookId = user.getId();
                                                        doBind();
                                                    }
                                                });
                                                request.executeAsync();
                                            }
                                        }


                                    });
                                } else {
                                    doBind();
                                }


                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows a confirmation dialog and, on submit, sends the cached Facebook values together with
     * the typed name and first password to the server.
     */
    private void doBind() {
        EditText username = (EditText) findViewById(ResUtils.getResId(this, "et_id", "id"));
        EditText pwEt1 = (EditText) findViewById(ResUtils.getResId(this, "et_pw", "id"));


        // Captured in final locals so that the dialog's click handler can use them later.
        final String inputName = username.getEditableText().toString();
        final String inputPwd = pwEt1.getEditableText().toString();

        // Not cancelable, so the user must pick submit or cancel. Cancelling keeps the cached
        // Facebook fields, so a later tap skips the login step.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(LangConfig.getInstance().findMessage("facebook.bind"))
                .setMessage("facebook:" + facebookEmail + "\nmface:" + username.getEditableText().toString() + "\n" + "将进行绑定")
                .setPositiveButton(LangConfig.getInstance().findMessage("gameview.hit.sbm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!gpProgressDialog.isShowing()) {
                            gpProgressDialog.show();
                        }
                        // The progress dialog stays up until this callback runs, and the callback
                        // cancels it first on every path.
                        GameviewHandlerUtils.getInstance(MfacefbBindActivity.this).facebookBind(facebookId, null, facebookName, facebookEmail, inputName, inputPwd, new HandlerCallback<JSONObject>() {
                            @Override
                            public void run(JSONObject result) {
                                Log.d(TAG, "fbbindResult:" + result);

                                if (gpProgressDialog.isShowing()) {
                                    gpProgressDialog.cancel();
                                }

                                // A null result, a non-success code, or a reply lacking code or
                                // message all clear the cached Facebook fields, so the next
                                // attempt fetches a fresh profile.
                                try {
                                    if (result == null) {
                                        facebookName = null;
                                        facebookEmail = null;
                                        facebookId = null;
                                        Toast.makeText(MfacefbBindActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                                    } else if (result.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                                        Toast.makeText(MfacefbBindActivity.this, LangConfig.getInstance().findMessage("facebook.bind.success"), Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        facebookName = null;
                                        facebookEmail = null;
                                        facebookId = null;
                                        // On a refused bind, the server's own message text is
                                        // shown as it is.
                                        Toast.makeText(MfacefbBindActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException jErr) {
                                    facebookName = null;
                                    facebookEmail = null;
                                    facebookId = null;

                                    Toast.makeText(MfacefbBindActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                    }
                })
                .setNegativeButton(LangConfig.getInstance().findMessage("gameview.cannel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setCancelable(false);
        Dialog di = builder.create();
        di.show();
    }


    /**
     * Forwards every result to the active session so that the Facebook login started in onClick
     * can finish; this class starts no other activity for a result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "login Activiy:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }

    }


    /**
     * ProgressDialog subclass whose cancel paths log before cancelling; cancel(int) logs the given
     * number and then delegates to cancel().
     */
    private static final class GpProgressDialog extends ProgressDialog {
        public GpProgressDialog(Context context) {
            super(context);
        }

        public void cancel(int arg) {
            Log.d(TAG, String.format("GpProgressDialog.cancel() %s", arg));
            this.cancel();
        }

        @Override
        public void cancel() {
            Log.d(TAG, "ProgressDialog.cancel()");
            super.cancel();
        }
    }
}
