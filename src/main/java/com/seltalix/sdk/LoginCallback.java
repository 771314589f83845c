/*
 * A callback whose onSuccess receives the outcome as an Android Bundle.
 */
package com.seltalix.sdk;

import android.os.Bundle;

public interface LoginCallback {

	void onSuccess(Bundle bundle);
}
