package com.obvomex.ObvoMex.data.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.loader.content.Loader;

/**
 * Watches the broadcast of an action for a loader: registers itself with the loader's context and
 * tells the loader that its content changed when {@link #isChanged(Intent)} says so.
 */
public class BaseObserver<D> extends BroadcastReceiver {

    private final Loader<D> mLoader;

    public BaseObserver(Loader<D> loader, String action) {
        mLoader = loader;
        loader.getContext().registerReceiver(this, new IntentFilter(action));
    }

    /**
     * @return true when the broadcast concerns the loader's data
     */
    protected boolean isChanged(Intent intent) {
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isChanged(intent)) {
            mLoader.onContentChanged();
        }
    }
}
