/*
 * Shows a full-screen account settings menu whose buttons open password reset, forgotten password,
 * Facebook binding and guest binding screens, plus a back image and a Facebook log-out button.
 * View ids are resolved by resource name through ResUtils and kept in fields so that onClick can
 * compare them with the clicked view. The Facebook log-out and guest-binding buttons are hidden
 * unless stored preferences show a Facebook login or a saved guest id. Child screens are started
 * for a result, and a returned BIND extra of true closes this menu too. The fblogout flag decides
 * whether results go to the Facebook session instead.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.ResUtils;

import java.util.Arrays;

public class MfaceBindActivity extends Activity implements View.OnClickListener {
    /**
     * Resource ids looked up by name in onCreate; onClick depends on them being set before any
     * click arrives.
     */
    private int resetBt;
    private int forgetbt;
    private int facebookbt;
    private int facebooklogout;
    private int bindGuestId;
    private int backId;

    /**
     * True from a log-out tap until the session reports open, so that onActivityResult forwards
     * results to the Facebook session during that window.
     */
    private boolean fblogout = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Layout and view ids are found by name at runtime, so renaming a resource means updating
        // these strings.
        int layoutId = ResUtils.getResId(this, "mface_setting", "layout");
        setContentView(layoutId);

        resetBt = ResUtils.getResId(this, "btn_reset", "id");
        forgetbt =ResUtils.getResId(this, "btn_forget", "id");
        facebookbt = ResUtils.getResId(this, "btn_fbbind", "id");
        facebooklogout = ResUtils.getResId(this, "btn_fblogout", "id");
        bindGuestId = ResUtils.getResId(this, "btn_bindguest", "id");

        GameviewHandlerUtils.setIconStatus(this);

        Button resetButton = (Button) findViewById(resetBt);
        resetButton.setOnClickListener(this);
        resetButton.setText(LangConfig.getInstance().findMessage("gameview.hit.resetpwd"));


        Button forgetButton = (Button) findViewById(forgetbt);
        forgetButton.setOnClickListener(this);
        forgetButton.setText(LangConfig.getInstance().findMessage("gameview.hit.forgetpwd"));

        Button facebookButton = (Button) findViewById(facebookbt);
        facebookButton.setOnClickListener(this);
        facebookButton.setText(LangConfig.getInstance().findMessage("facebook.bind"));

        Button facebookLogoutButton = (Button) findViewById(facebooklogout);
        facebookLogoutButton.setOnClickListener(this);
        facebookLogoutButton.setText(LangConfig.getInstance().findMessage("Log Out With Facebook"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The facebook_login flag lives in the default preferences; the Facebook bind screen sets
        // it to true and the log-out below clears it.
        if (!prefs.getBoolean("facebook_login", false)) {
            facebookLogoutButton.setVisibility(View.GONE);
        }

        Button bindGuestButton = (Button) findViewById(bindGuestId);
        bindGuestButton.setOnClickListener(this);
        bindGuestButton.setText(LangConfig.getInstance().findMessage("guest.bind.account"));

        // The guest id lives in a separate preferences file named data; an absent or empty value
        // hides guest binding.
        SharedPreferences settings = getSharedPreferences("data", 0);
        String guestId = settings.getString("guestId", "");
        if ("".equals(guestId)) {
            bindGuestButton.setVisibility(View.GONE);
        }

        backId = ResUtils.getResId(this, "imageView2", "id");
        View back = findViewById(backId);
        back.setOnClickListener(this);

    }

    public void onClick(View v) {
        if (v.getId() == resetBt) {
            Intent i = new Intent(this, MfaceRestPwdActivity.class);
            // Every child screen uses request code 0, so onActivityResult treats all their results
            // alike and looks only at the BIND extra.
            startActivityForResult(i, 0);
        } else if (v.getId() == forgetbt) {
           Intent i = new Intent(this, MfaceForgetActivity.class);
            startActivityForResult(i, 0);
        } else if (v.getId() == facebookbt) {
            Intent i = new Intent(this, MfacefbBindActivity.class);
            startActivityForResult(i, 0);
        } else if (v.getId() == bindGuestId) {
            Intent i = new Intent(this, MfaceRegActivity.class);
            // The same registration screen is reused here, launched with an Action extra of
            // Binding.
            i.putExtra("Action", "Binding");
            startActivityForResult(i, 0);
        } else if (v.getId() == backId) {
            finish();
        } else if (v.getId() == facebooklogout) {
            // Set before the session is opened so that the login flow's activity result is routed
            // to Facebook in onActivityResult.
            fblogout = true;
            // The session has to be open before it can be closed and its token cleared, so all the
            // log-out work runs inside the state callback.
            Session.openActiveSession(this, true, Arrays.asList(new String[]{"email", "public_profile", "user_friends"}), new Session.StatusCallback() {

                // callback when session changes state
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // Callbacks for any other state, such as a failed or cancelled login, do
                    // nothing and leave fblogout true.
                    if (session.isOpened()) {
                        fblogout = false;
                        Session.getActiveSession().closeAndClearTokenInformation();
                        Toast.makeText(getApplicationContext(), "Log Out With Facebook", Toast.LENGTH_LONG).show();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor prefEditor = prefs.edit();
                        prefEditor.putBoolean("facebook_login", false);
                        // commit writes synchronously, so the cleared flag is stored before the
                        // button is hidden.
                        prefEditor.commit();
                        findViewById(facebooklogout).setVisibility(View.GONE);
                        new AlertDialog.Builder(MfaceBindActivity.this)
                                .setTitle("Log Out With Facebook")
                                .setMessage("If you have Facebook App,you able to change your account in Facebook App!")
                                .setCancelable(false)
                                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();

                    }

                }
            });
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // While a log-out is pending, the result belongs to the Facebook login flow; otherwise it
        // came from a child screen.
        if (fblogout && Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        } else {
            if (data != null) {
                boolean bound = data.getBooleanExtra("BIND", false);
                // A child that reports a completed binding closes this menu as well, returning
                // straight to whatever opened it.
                if (bound) {
                    finish();
                }
            }
        }
    }
}
