/*
 * Hands this application to AppDelegate for initialization when the process starts.
 */
package com.obvomex.ObvoMex;

import android.app.Application;

public class ObvoMexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppDelegate.getInstance().initialize(this);
    }
}
