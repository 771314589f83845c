package com.seltalix.sdk;

/**
 * How a PayChannel tells the pay screen that it ended.
 */
public interface PayChannelCallback {

	void onResult(int code, String message, int currency);

	/**
	 * A failure carries only a message, with no code or currency.
	 */
	void failCall(String message);
}
