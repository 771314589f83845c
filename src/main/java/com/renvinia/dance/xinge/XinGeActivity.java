/*
 * Registers the device for push delivery through XGPushManager and logs the token or error code
 * from the callback, schedules local notifications built from caller-supplied fields, and clears
 * them again using the current Unity activity as the context.
 */
package com.renvinia.dance.xinge;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.unity3d.player.UnityPlayer;

public class XinGeActivity{
    public static void InitXinGe(Context context){
        XGPushManager.registerPush(context,new  XGIOperateCallback(){
            @Override
            public void onSuccess(Object data, int flag) {
                //日志
                Log.d("TPush","注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                //日志
                Log.d("TPush","注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        // This line logs as soon as registerPush returns; the registration result is reported only
        // through the callback above.
        Log.d("InitXinGe","login:");
    }

    /**
     * Date, hour and minute are passed as strings.
     */
    public static void initLocalMessage(Context context,int msgType,String Title,String Content,String Date,String Hour,String Min,int style){
        // Each parameter is copied into one message object, with style passed as the builder id,
        // before it is queued on the given context.
        XGLocalMessage local_msg = new XGLocalMessage();
        local_msg.setType(msgType);
        local_msg.setTitle(Title);
        local_msg.setContent(Content);
        local_msg.setDate(Date);
        local_msg.setHour(Hour);
        local_msg.setMin(Min);
        local_msg.setBuilderId(style);
        XGPushManager.addLocalNotification(context,local_msg);
    }
    
    /**
     * Clears the local notifications added through the Unity activity.
     */
    public static void CancelMsg(){
        // This uses UnityPlayer.currentActivity rather than a passed context, so a Unity player
        // activity must exist when it is called.
        XGPushManager.clearLocalNotifications(UnityPlayer.currentActivity);
    }
}
