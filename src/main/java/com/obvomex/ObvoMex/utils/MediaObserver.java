/*
 * Runnable meant for a background thread: while running, it repeatedly posts the player's current
 * position and duration to the main thread for a listener, until stop ends the loop.
 */
package com.obvomex.ObvoMex.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaObserver implements Runnable {

    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private MediaPlayer mediaPlayer;
    private Handler uiThreadHandler;
    /**
     * Held weakly so this observer does not keep the listener alive; once it is collected, updates
     * are silently skipped.
     */
    private WeakReference<MediaObserverListener> listener;

    public MediaObserver(MediaPlayer mediaPlayer, MediaObserverListener listener){
        this.mediaPlayer = mediaPlayer;
        this.listener = new WeakReference<>(listener);
        this.uiThreadHandler = new Handler(Looper.getMainLooper());
        isRunning.set(true);
    }

    public interface MediaObserverListener {
        void onMediaProgress(long progress, long mediaDuration);
    }

    public void stop() {
        isRunning.set(false);
    }

    @Override
    public void run() {
        while (isRunning.get()) {
           uiThreadHandler.post(new Runnable() {
               @Override
               public void run() {
                   // The player is read on the main thread when the task runs, not when it was
                   // posted.
                   if(listener.get() != null)
                       listener.get().onMediaProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
               }
           });
        }
    }
}
