/*
 * A one-method callback, exit(), taking nothing and returning nothing.
 */
package com.seltalix.sdk;

public interface ExitCallBack {

	void exit();
}
