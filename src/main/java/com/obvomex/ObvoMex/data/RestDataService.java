/*
 * Keeps a RestContextHandler alive for as long as this service runs. onCreate builds the handler
 * from the app-wide DataContext and API client and binds it, and onDestroy unbinds it so API
 * results stop reaching it. The static Launcher starts and stops the service.
 */
package com.obvomex.ObvoMex.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obvomex.ObvoMex.AppDelegate;

public class RestDataService extends Service {
    /**
     * A plain Binder with no methods; binding only ties the service's lifetime to the client.
     */
    private final IBinder mBinder = new Binder();

    private RestContextHandler restContextHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        restContextHandler = new RestContextHandler(this, AppDelegate.getDataContext(), AppDelegate.getAPIClient());
        restContextHandler.bind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        restContextHandler.unbind();
        // Dropped after unbinding; the handler is created again only by a new onCreate.
        restContextHandler = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public static class Launcher {
        public static void start(Context context) {
            context.startService(new Intent(context, RestDataService.class));
        }

        public static void stop(Context context) {
            context.stopService(new Intent(context, RestDataService.class));
        }
    }
}
