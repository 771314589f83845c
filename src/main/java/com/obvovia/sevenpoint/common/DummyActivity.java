/*
 * Activity that finishes as soon as it is created, so starting it only opens and closes it.
 */
package com.obvovia.sevenpoint.common;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
