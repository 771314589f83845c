package com.skyme.google.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One Google Play purchase: the original JSON the store signed, its signature and the developer
 * payload read from that JSON.
 */
public class Purchase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept exactly as received, since the signature is checked against these exact characters.
	 */
	private String originalJson;
	private String signature;
	private String developerPayload;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		// Malformed JSON throws from the constructor, so no Purchase exists without parsed JSON. A
		// missing payload does not throw.
		developerPayload = new JSONObject(originalJson).optString("developerPayload");
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
