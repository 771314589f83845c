/*
 * Receives a payment's reply code, message and type; serializable.
 */
package com.seltalix.sdk;

import java.io.Serializable;

public interface PayResultCallback extends Serializable {

	void payResultCallback(int replyCode, String message, int type);
}
