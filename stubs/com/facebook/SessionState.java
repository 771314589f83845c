// Stand-in for the Facebook Android SDK 3.x SessionState: not the real SDK; the states the
// stand-in Session passes to its StatusCallback.
package com.facebook;

/**
 * The SDK's enum also has CREATED, OPENING and CLOSED_LOGIN_FAILED, which this stub never reports.
 */
public enum SessionState {
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED;

	public boolean isClosed() {
		return this == CLOSED;
	}
}
