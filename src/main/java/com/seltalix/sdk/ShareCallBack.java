/*
 * Called with whether the share succeeded, true meaning success.
 */
package com.seltalix.sdk;

public interface ShareCallBack {

	void callBack(boolean success);
}
