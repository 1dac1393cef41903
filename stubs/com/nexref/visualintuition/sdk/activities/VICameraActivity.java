// Stand-in for the nexref VICamera SDK (a camera recognition SDK, not served here): an activity that finishes at once with RESULT_CANCELED.
package com.nexref.visualintuition.sdk.activities;

import android.app.Activity;
import android.os.Bundle;

public class VICameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
