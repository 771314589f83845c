/*
 * Gives Unity scripts static calls that forward to the SDK helper class on the UI thread of
 * Unity's current activity. Each entry point wraps its SDK call in runOnUiThread, so a caller on
 * any thread can use it. Login and exit results go back through UnitySendMessage to the GameObject
 * named GameView. Login calls onLoginFinish with a JSON string, and exit calls ExitDance with an
 * empty string.
 */
package com.obvovia.sevenpoint.gvsdkwrapper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.seltalix.sdk.ExitCallBack;
import com.seltalix.sdk.GameviewHandlerUtils;
import com.seltalix.sdk.LoginCallback;
import com.seltalix.sdk.PayResultCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GVSDKWrapper {
    private static final String TAG = "GameView SDK";
    /**
     * These values and the debug flag are passed to initialSdk in init.
     */
    private static final String mface_AppId="YOUR_APP_ID";
    private static final String mface_SecretKey="YOUR_SECRET_KEY";
    private static final boolean mface_debugAble = true;

    public static void init() {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameviewHandlerUtils.appsflyInit("YOUR_APPSFLYER_DEV_KEY");
                GameviewHandlerUtils.facebookInit("YOUR_FACEBOOK_APP_ID");
                GameviewHandlerUtils.initialSdk(mface_AppId, mface_SecretKey, mface_debugAble, 3, 2, getCurrentActivity());
            }
        });
    }

    public static void login() {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameviewHandlerUtils.setIconVisitable(false);
                GameviewHandlerUtils.startLogin(getCurrentActivity(), new LoginCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        Log.d(TAG, "skyxxx:" + bundle.keySet());
                        String MemberIDN = bundle.getString("MemberIDN");
                        String LoginID = bundle.getString("LoginID");
                        String GameID = bundle.getString("GameID");
                        String LOGIN_Token = bundle.getString("Token");
                        String BalancePoint = bundle.getString("BalancePoint");
                        // idn stays -1 when MemberIDN is missing or not a number, and that later
                        // selects the failed result.
                        int idn = -1;
                        if(null != MemberIDN) {
                            try {
                                idn = Integer.parseInt(MemberIDN);
                            } catch (Exception e) {
                                Log.v(TAG, "parse Int failed. ");
                            }
                        }

                        // Only a positive member id counts as success; "0", "-5", "abc" or a
                        // missing value all send {"result":"failed"}.
                        if(idn > 0) {
                            JSONObject jsonResult = new JSONObject();
                            // org.json drops a key whose value is null, so a bundle entry that is
                            // missing is left out of the success JSON rather than sent as null.
                            try {
                                jsonResult.put("result", "success");
                                jsonResult.put("MemberIDN", MemberIDN);
                                jsonResult.put("LoginID", LoginID);
                                jsonResult.put("GameID", GameID);
                                jsonResult.put("Token", LOGIN_Token);
                                jsonResult.put("BalancePoint", BalancePoint);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Unity gets every field as a JSON string, including MemberIDN as text
                            // rather than the parsed number.
                            sendMsgToUnityPlayer("onLoginFinish", jsonResult.toString());
                        }
                        else {
                            sendMsgToUnityPlayer("onLoginFinish", "{\"result\":\"failed\"}");
                        }
                    }
                });
            }
        });
    }

    /**
     * The arguments are logged, then passed unchanged to startPay on the UI thread.
     */
    public static void pay(final String zoneId, final String roleId, final int amount, final String ext) {
        Log.v("ZonId",zoneId);
        Log.v("roleId",roleId);
        Log.v("amount",amount+"");
        Log.v("ext",ext);
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                GameviewHandlerUtils.startPay(getCurrentActivity(), zoneId, roleId,
                        amount, ext, new PayResultCallback() {
                    private static final long serialVersionUID = -7437544055318472285L;

                    @Override
                    public void payResultCallback(int replyCode, String message, int type) {
                    }
                });
            }
        });
    }

    public static void exit() {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Unity learns of the exit only when the SDK calls exit on this callback.
                GameviewHandlerUtils.exitGame(getCurrentActivity(), new ExitCallBack() {
                    @Override
                    public void exit() {
                        Log.v(TAG, "exit game view sdk");
                        sendMsgToUnityPlayer("ExitDance", "");
                    }
                });
            }
        });
    }

    static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * func names the method that Unity calls on the GameView object, with param as its single
     * string argument.
     */
    static void sendMsgToUnityPlayer(String func, String param) {
        Log.v(TAG, "sendmsg to unitPlayer" + func);
        UnityPlayer.UnitySendMessage("GameView", func, param);
    }
}
