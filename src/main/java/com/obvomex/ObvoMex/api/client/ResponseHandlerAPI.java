/*
 * Acts as the Handler callback that turns finished JSON REST commands into parsed responses and
 * passes each one, with the command's tag, to every registered listener. Parsing uses the request
 * type's own parsing module, which also receives any error. The result is stamped with the request
 * metadata and type before listeners are notified.
 */
package com.obvomex.ObvoMex.api.client;

import android.os.Bundle;
import android.os.Message;

import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.rest.JSONRestCommand;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ResponseHandlerAPI implements IResponseHandler {

    /**
     * A set backed by a concurrent map, so listeners can register or unregister from other threads
     * while notification iterates, without a ConcurrentModificationException. Adding the same
     * listener twice keeps one entry.
     */
    private Set<IClient.IClientAPIListener> mListeners = Collections.newSetFromMap(new ConcurrentHashMap<IClient.IClientAPIListener, Boolean>(5));

    @Override
    public final void registerListener(IClient.IClientAPIListener clientListener) {
        if (clientListener == null) throw new NullPointerException("listener == null");
        mListeners.add(clientListener);
    }

    @Override
    public final void unregisterListener(IClient.IClientAPIListener clientListener) {
        if (clientListener == null) throw new NullPointerException("listener == null");
        mListeners.remove(clientListener);
    }

    protected final void notifiListeners(String requestTag, Response response) {
        for (IClient.IClientAPIListener listener : mListeners) {
            listener.onResponse(requestTag, response);
        }
    }

    @Override
    public final void clear() {
        mListeners.clear();
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            if(msg.obj instanceof JSONRestCommand) {
                JSONRestCommand cmd = (JSONRestCommand) msg.obj;
                Bundle requstMetadata = cmd.getRequstMetadata();
                JSONObject responce = cmd.getResponse();
                RestError error = cmd.getError();
                String requestTag = cmd.getTag();
                RequestType type = cmd.getRequestType();
                Response response = type.parsingModule.parse(type, responce, error);
                response.setRequstMetadata(requstMetadata);
                response.setRequestType(type);
                //notify listeners
                notifiListeners(requestTag, response);
            }
            // Messages whose object is not a JSONRestCommand are still reported as handled.
            return true;
        }catch (Exception e){
            // A failure in parsing or in a listener stops the remaining listeners from being
            // notified and makes the message count as unhandled.
            e.printStackTrace();
        }
        return false;
    }
}
