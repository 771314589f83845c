package com.skyme.google.billing.util;

import java.io.Serializable;

/**
 * The answer of one Google Play billing request: its response code (0 = OK).
 */
public class IabResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int response;

	public IabResult(int response) {
		this.response = response;
	}

	/**
	 * Any nonzero response, including ones no constant names, counts as failure.
	 */
	public boolean isSuccess() {
		return response == 0;
	}
}
