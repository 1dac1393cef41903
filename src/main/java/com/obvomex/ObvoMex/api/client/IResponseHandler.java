package com.obvomex.ObvoMex.api.client;

import android.os.Handler;
import android.os.Message;

/**
 * Extends Handler.Callback so it can be given directly to a Handler. Responses are delivered on
 * that Handler's looper thread.
 */
public interface IResponseHandler extends Handler.Callback{

    /**
     * Registers API client listeners
     */
    void registerListener(IClient.IClientAPIListener clientListener);

    /**
     * Unregisters a client API listener
     * @param clientListener is a listener will remove
     */
    void unregisterListener(IClient.IClientAPIListener clientListener);

    /**
     * Clears all listeners and releases all resources
     */
    void clear();


    /**
     * No-op handler used as the client's default. handleMessage returns false, so the Handler
     * falls back to its own handleMessage, which does nothing unless overridden.
     */
    public static IResponseHandler NULL = new IResponseHandler() {
        @Override
        public void registerListener(IClient.IClientAPIListener clientListener) {

        }

        @Override
        public void unregisterListener(IClient.IClientAPIListener clientListener) {

        }

        @Override
        public void clear() {

        }

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };
}
