package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * Contract of an API client. Async results go to registered listeners with the request tag; sync
 * results are returned to the caller.
 */
public interface IClient{

    /**
     * Simple intrface listener for API response
     */
    public static interface IClientAPIListener {

        /**
         * Called when has new API response
         * @param reequestTag is the tag that was set incoming request
         * @param response is the response from API
         */
        void onResponse(String reequestTag, Response response);


        /**
         * No-op listener for places that need a non-null listener but do nothing with results.
         */
        public static IClientAPIListener NULL = new IClientAPIListener() {
            @Override
            public void onResponse(String reequestTag, Response response) {

            }
        };
    }


    /**
     * Perform the request.
     * After the response was got, the response will
     * be sent to liseners using {@link com.obvomex.ObvoMex.api.client.IClient.IClientAPIListener}.
     * @param requestType is the type of the request
     * @param request is the request object
     */
    void request(RequestType requestType, APIRequest request);


    /**
     * Perform the request.
     * After the response was got, the response will
     * be sent to liseners using {@link com.obvomex.ObvoMex.api.client.IClient.IClientAPIListener}.
     * @param requestType is the type of the request
     * @param request is the request object
     * @param requestTag is for identify request
     */
    void request(RequestType requestType, APIRequest request, String requestTag);

    /**
     * Pefrorm request and returns result in response object synchronously.
     * This method is blocking, so you shouldn't call this in the UI/main thread.
     * @param requestType is the type of the request
     * @param request is the request object
     * @return {@link com.obvomex.ObvoMex.api.model.response.Response}
     */
    Response requestSync(RequestType requestType, APIRequest request);


    /**
     * Perform request and returns result in response object synchronously.
     * This method is blocking, so you shouldn't call this in the UI/main thread.
     * @param requestType is the type of the request
     * @param request is the request object
     * @param requestTag is for identify request
     */
    Response requestSync(RequestType requestType, APIRequest request, String requestTag);

    /**
     * Should check if the client is ready to run
     * @return true - the client is ready to request, false otherwise.
     */
    boolean isReady();


    /**
     * Rgisters an API listener
     * @param listener is an instance of {@link com.obvomex.ObvoMex.api.client.IClient.IClientAPIListener}
     */
    void registerListener(IClientAPIListener listener);


    /**
     * Unrgisters an API listener
     * @param listener is an instance of {@link com.obvomex.ObvoMex.api.client.IClient.IClientAPIListener}
     */
    void unregisterListener(IClientAPIListener listener);

    /**
     * Call it before lose an reference to the client.
     * It clears and free all internal resources, stops all running processing
     */
    void release();
}
