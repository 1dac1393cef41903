package com.obvomex.ObvoMex;

import android.content.Context;

import com.obvomex.ObvoMex.data.RestDataService;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * Starts the app's background services. The live socket (SocketIOService) is started by the session once
 * it is ready, and MessagesService on each message sent.
 */
public class ServiceManager {
    private static final String TAG = "ServiceManager: %s";

    private final Context mContext;

    public ServiceManager(Context context) {
        this.mContext = context;
    }

    public void startServices() {
        L.d(TAG, "start services");
        RestDataService.Launcher.start(mContext);
    }
}
