package com.seltalix.sdk;

/**
 * Called when the exit dialog is closed without a choice.
 */
public interface CannelCallback {

	/**
	 * Runs after the dialog has already been dismissed.
	 */
	void cannel();
}
