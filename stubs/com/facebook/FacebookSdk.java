// Stand-in for the Facebook SDK (sign-in service, not rebuilt here): the SDK entry point; there is nothing to set up here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
