package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.HashSet;
import java.util.Set;

/**
 * Simple listener for API client, which has both results - success and fail
 */
public abstract class SimpleClientAPIListaner implements IClient.IClientAPIListener {


    /**
     * Exact-match request tags. Untagged async requests arrive as "IClient".
     */
    private final Set<String> mSubscription;
    /**
     * False by default, so nothing reaches onAPIResult until a tag is subscribed or listen-all is
     * turned on.
     */
    private boolean mIsListenAllAPIResult;

    protected SimpleClientAPIListaner() {
        mSubscription = new HashSet<String>(5);
        // Called from the constructor. A subclass override runs before the subclass's own field
        // initializers, so those fields are still default values inside init().
        init();
    }

    /**
     * Doing some initialization here.
     */
    protected void init() {
        //do nothing
    }

    /**
     * When true, subscriptions are ignored and every response is passed on.
     */
    public final void setListenAllAPIResult(boolean listenAllAPIResult) {
        this.mIsListenAllAPIResult = listenAllAPIResult;
    }

    /**
     * Sets the request tag will be listened only.
     */
    public void addSubscription(String reqTag) {
        mSubscription.add(reqTag);
    }


    /**
     * Sets the request tag will not be listened.
     */
    public void removeSubscription(String reqTag) {
        mSubscription.remove(reqTag);
    }

    /**
     * Called when new request was confirmed
     * @param requestTag is a request tag that helps to identify the request
     * @param response if result of request
     */
    @Override
    public void onResponse(String requestTag, Response response) {
        // Filters here so subclasses see only subscribed tags.
        if(mIsListenAllAPIResult || mSubscription.contains(requestTag))
            onAPIResult(requestTag, response);
    }


    /**
     * Called when some request was confirmed
     * @param requestTag is a request tag that helps to identify the request
     * @param response if result of request
     */
    protected abstract void onAPIResult(String requestTag, Response response);
}
