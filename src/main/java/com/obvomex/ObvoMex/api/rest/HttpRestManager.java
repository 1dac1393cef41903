/*
 * Sends JSONRestCommands through one Volley request queue, either asynchronously with the result
 * posted to a Handler, or synchronously by blocking on a future and parsing the reply. The
 * asynchronous path keeps a set of pending commands: a command is queued only if no equal one is
 * pending, and it leaves the set when onRequestComplete posts it to the handler. close cancels
 * every queued request and drops the queue, handler and set, after which isClosed reports true.
 */
package com.obvomex.ObvoMex.api.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.HashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class HttpRestManager implements IRestManager<JSONObject>, RequestWrapper.RequesManagerDelegate {

    private Handler mHandlerTarget;
    private RequestQueue mRequestQueue;
    private HashSet<IRestCommand<JSONObject>> mPendingCommands;

    public HttpRestManager(final Context context, final Handler handlerTarget) {
        super();

        if (handlerTarget == null) {
            throw new NullPointerException("HandlerTarget == NULL!!");
        }
        if (context == null) {
            throw new NullPointerException("context == NULL!!");
        }

        mHandlerTarget = handlerTarget;
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mPendingCommands = new HashSet<IRestCommand<JSONObject>>(10);
    }

    public final void perfomRestComand(final IRestCommand<JSONObject> restCommand) {
        if (isClosed()) {
            throw new IllegalStateException("JSONRestManager is closed");
        }
        if (restCommand == null) {
            throw new NullPointerException("restCommand == NULL!!");
        }
        // JSONRestCommand equality is by URL plus request text, so a second command for the same
        // URL and request is dropped while the first is pending.
        if (mPendingCommands.add(restCommand)) {
            mRequestQueue.add(RequestWrapper.createRequest(restCommand, this));
        }
    }

    @Override
    public Response performRestCommandSync(IRestCommand<JSONObject> restCommand) {


        RequestFuture<JSONObject> future = RequestFuture.newFuture();


        final JsonRequest<JSONObject> req = RequestWrapper.createSyncRequest(restCommand, this, future, future);

        AppUtils.printErrorLog(req.toString());

        mRequestQueue.add(req);

        JSONObject responseJSON = null;
        Response responseObject;

        try {
            responseJSON = future.get(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            // Volley wraps the real failure as the cause; it is unwrapped so the command stores a
            // RestError built from it, and parsing then continues with a null body.
            Exception exception = e;
            if (e.getCause() != null) {
                exception = (Exception) e.getCause();
            }

            AppUtils.printErrorLog(e.getCause().toString());

            restCommand.onErrorResponse(exception);

        } catch (TimeoutException e) {

            // A timeout returns an error response directly, without parsing and without setting
            // the request type or metadata.
            Response.RestErrorResponse response = new Response.RestErrorResponse(e);
            return response;
        }


        if (responseJSON != null) {

            AppUtils.printErrorLog(responseJSON.toString());

        }

        final RestError restError = restCommand.getError();
        final RequestType requestType = ((JSONRestCommand) restCommand).getRequestType();
        // The request type's own parsing module builds the Response; it receives the stored error,
        // which is null on success.
        responseObject = requestType.parsingModule.parse(requestType, responseJSON,
                restError);
        responseObject.setRequestType(requestType);
        /**
         * If additional data where associated with request they should be attached to response
         */
        responseObject.setRequstMetadata(restCommand.getRequstMetadata());


        AppUtils.printErrorLog(req.toString());
        if (restError != null) {
            AppUtils.printErrorLog(restError.getErrorMsg());

        } else {
            AppUtils.printErrorLog(responseJSON.toString());

        }
        return responseObject;
    }


    public final void onRequestComplete(final IRestCommand<JSONObject> restCommand) {
        if (!isClosed()) {
            // The message's what is the command's rest id (the request type's ordinal) and obj is
            // the command itself; after close the completion is ignored.
            Message.obtain(mHandlerTarget, restCommand.getRestID(), restCommand).sendToTarget();
            mPendingCommands.remove(restCommand);
        }
    }


    public final void cancelRestComand(IRestCommand<JSONObject> restCommand) {
        // Volley cancels the queued requests whose tag is this command.
        mRequestQueue.cancelAll(restCommand);
    }

    public final void close() {
        mRequestQueue.cancelAll(new CancelAllRequest());
        mRequestQueue = null;
        mHandlerTarget = null;
        mPendingCommands = null;
    }

    private final boolean isClosed() {
        return mHandlerTarget == null || mRequestQueue == null || mPendingCommands == null;
    }


    private static final class CancelAllRequest implements RequestQueue.RequestFilter {

        public boolean apply(Request<?> request) {
            return true;
        }
    }


}
