/*
 * Looks up Android resource ids by name and type at run time, in the application's own package,
 * using an application context cached on the first call.
 */
package com.facebook;

import android.content.Context;

public class ResUtils {
	private static Context appContext;
	public static int getResId(Context context,String resName,String rClassName){
		// Only the first caller's context is kept; an unknown name yields 0.
		if(appContext==null){
			appContext = context.getApplicationContext();
		}
		return appContext.getResources().getIdentifier(resName,rClassName,appContext.getPackageName());
	}
	public static int getStringResId(Context context,String resName){
		return getResId(context,resName,"string");
	}
	public static int getIdResId(Context context,String resName){
		return getResId(context,resName,"id");
	}
}
