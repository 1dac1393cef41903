/*
 * Builds and runs a client that turns a request type and request object into a REST command, using
 * a command factory made from the API settings, and hands that command to an HTTP rest manager.
 * Asynchronous results come back through an Android Handler bound to the chosen looper, whose
 * callback is the response handler that passes them to registered listeners. Synchronous calls
 * return the response directly. The builder needs the settings, and the response handler too,
 * before build, because build binds whichever handler is set at that moment.
 */
package com.obvomex.ObvoMex.api.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.rest.CommandsAPIFactory;
import com.obvomex.ObvoMex.api.rest.HttpRestManager;
import com.obvomex.ObvoMex.api.rest.IRestCommand;
import com.obvomex.ObvoMex.api.rest.IRestManager;

import org.json.JSONObject;

public class APIClient implements IClient{

    public static interface APISetting {
        /**
         * Url server.
         */
        String getWebServerUrl();

        public String getUDID();
    }

    public static final class Builder {

        private Context mContext;
        private Looper mLooper;
        private APIClient mClien;

        /**
         * Constructor
         */
        public Builder(Context context) {
            this.mClien = new APIClient();
            // The application context is kept instead of the given one, so the client does not
            // hold on to an activity.
            this.mContext = context.getApplicationContext();
            // Defaults to the looper of the thread that creates the builder, so responses are
            // handled on that thread unless setHandleLoop replaces it.
            mLooper = Looper.myLooper();
        }

        /**
         * Sets response hendler for the API class which will handle reponse of requested commands.
         */
        public Builder setResponseHandlerAPI(IResponseHandler responseHandleAPI) {
            if (responseHandleAPI == null) throw new NullPointerException("responseHandleAPI == null");
            mClien.mResponseHandlerAPI = responseHandleAPI;
            return this;
        }

        /**
         * Sets the connection setting for the rest manager.
         */
        public Builder setAPISetting(APISetting apiSetting) {
            mClien.mCommandsAPIFactory = new CommandsAPIFactory(apiSetting);
            return this;
        }

        /**
         * Sets the hendle loop for the response hendler,
         * which will proceed the reponse of requested commmands.
         * If wasn't set, then loop of current thread will be set as the default handle loop.
         */
        public Builder setHandleLoop(Looper looper) {
            if (looper == null) throw new NullPointerException("looper == null");
            mLooper = looper;
            return this;
        }

        /**
         * Creates the API Client
         */
        public final APIClient build() {
            // The Handler captures the response handler set so far. One set after build is never
            // used, and without one the messages go to the no-op handler.
            Handler handler = new Handler(mLooper, mClien.mResponseHandlerAPI);
            mClien.mRestManager = new HttpRestManager(mContext, handler);


            // Build fails with NullPointerException when setAPISetting was never called.
            if (mClien.mCommandsAPIFactory == null)
                throw new NullPointerException("You should set APISetting!");

            return mClien;
        }
    }

    private CommandsAPIFactory mCommandsAPIFactory;
    /**
     * Starts as the no-op handler, so listener registration is silently ignored unless the builder
     * supplied a real one.
     */
    private IResponseHandler mResponseHandlerAPI = IResponseHandler.NULL;
    private IRestManager<JSONObject> mRestManager;


    @Override
    public void request(RequestType requestType, APIRequest request) {
        // Untagged requests carry the tag "IClient", which listeners can subscribe to.
        sendRestCommand(mCommandsAPIFactory.createCommand("IClient", requestType, request));
    }

    @Override
    public void request(RequestType requestType, APIRequest request, String tag) {
        sendRestCommand(mCommandsAPIFactory.createCommand(tag, requestType, request));
    }

    @Override
    public boolean isReady() {
        return mRestManager != null;
    }

    /**
     * Synchronized, so blocking calls on the same client run one at a time.
     */
    @Override
    public synchronized Response requestSync(RequestType requestType, APIRequest request) {
        return mRestManager.performRestCommandSync(mCommandsAPIFactory.createCommand("IClient", requestType, request));
    }

    @Override
    public synchronized Response requestSync(RequestType requestType, APIRequest request, String tag) {
        return mRestManager.performRestCommandSync(mCommandsAPIFactory.createCommand(tag, requestType, request));
    }

    @Override
    public void registerListener(IClientAPIListener listener) {
        mResponseHandlerAPI.registerListener(listener);
    }

    @Override
    public void unregisterListener(IClientAPIListener listener) {
        mResponseHandlerAPI.unregisterListener(listener);
    }

    /**
     * Clears the listeners before closing the rest manager; setting the manager to null afterwards
     * makes isReady report false.
     */
    @Override
    public final void release() {
        mResponseHandlerAPI.clear();
        mRestManager.close();
        mRestManager = null;
    }

    private final void sendRestCommand(IRestCommand<JSONObject> cmd) {
        mRestManager.perfomRestComand(cmd);
    }
}
