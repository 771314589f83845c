// Stand-in for the Facebook Android SDK 3.x FacebookOperationCanceledException: not the real SDK;
// the error a stand-in dialog answers when its user cancels it.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
