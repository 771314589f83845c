// Stand-in for the Facebook Android SDK 3.x FacebookException: not the real SDK; the error the
// stand-in dialogs hand to their listeners.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
