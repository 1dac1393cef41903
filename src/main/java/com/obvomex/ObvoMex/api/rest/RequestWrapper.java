/*
 * Builds Volley JSON requests from an IRestCommand and routes their outcome back. A RequestWrapper
 * copies the command's method, URL, payload and headers into a CustomJsonObjectRequest and tags
 * the request with the command. Through createRequest, the wrapper registers itself as both
 * listeners, so Volley's result is first stored in the command and then handed to a weakly held
 * RequesManagerDelegate. createSyncRequest instead attaches caller-supplied listeners directly to
 * the request. CustomJsonObjectRequest turns every response body into a JSONObject, inflating gzip
 * when enabled, and keeps the request and response headers so toString can produce a log dump.
 */
package com.obvomex.ObvoMex.api.rest;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.utils.logs.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class RequestWrapper.
 */
public class RequestWrapper implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Key under which a top-level JSON array response is stored, because parseNetworkResponse
     * always yields a JSONObject; for example, the body [1,2] becomes {"wrap_array":[1,2]}.
     */
    public static final String KEY_WRAP_ARRAY = "wrap_array";
    /**
     * This is a compile-time true, so onResponse and onErrorResponse always log the request dump
     * and the command's result.
     */
    public static final boolean SHOW_FULL_LOG = true;

    /** The m request. */
    private JsonRequest<JSONObject> mJsonRequest;

    /** The m rest command. */
    private IRestCommand<JSONObject> mRestCommand;

    /** The m listener reference. */
    private WeakReference<RequesManagerDelegate> mListenerReference;

    /**
     * Creates the request.
     *
     * @param command the command
     * @param listener the listener
     * @return the json request
     */
    static JsonRequest<JSONObject> createRequest(final IRestCommand<JSONObject> command, final RequesManagerDelegate listener) {
        // After this returns, the wrapper is reachable only through the request's listener slots,
        // which hold it until Volley delivers the result.
        return new RequestWrapper(command, listener).mJsonRequest;
    }

    static JsonRequest<JSONObject> createSyncRequest(final IRestCommand<JSONObject> command, final RequesManagerDelegate listener, final Response.Listener<JSONObject> requestListener, Response.ErrorListener errorListener) {
        // Here the wrapper is not registered as a listener, so results go directly to
        // requestListener and errorListener. This class therefore never calls the delegate or the
        // command's onResponse and onErrorResponse on this path.
        return new RequestWrapper(command, listener, requestListener, errorListener).mJsonRequest;
    }

    private RequestWrapper(final IRestCommand<JSONObject> command, final RequesManagerDelegate listener) {
        mRestCommand = command;
        // The delegate is held weakly: if nothing else keeps it alive it may be collected, and
        // sendResultToHandlerTarget then drops the result silently.
        mListenerReference = new WeakReference<RequesManagerDelegate>(listener);
        // This must come after mRestCommand is assigned, because createJsonObjectRequest reads the
        // method, URL, payload and headers from it.
        mJsonRequest = createJsonObjectRequest(this);
    }

    private RequestWrapper(final IRestCommand<JSONObject> command, final RequesManagerDelegate listener, final Response.Listener<JSONObject> requestListener, final Response.ErrorListener errorListener) {
        mRestCommand = command;
        mListenerReference = new WeakReference<RequesManagerDelegate>(listener);
        mJsonRequest = createJsonObjectRequest(command, requestListener, errorListener);
    }

    /* (non-Javadoc)
     * @see com.android.volley.Response.Listener#onResponse(java.lang.Object)
     */
    @Override
    public void onResponse(final JSONObject response) {
        // The command stores the result first, so getResponse() is already populated for the log
        // below and for the delegate.
        mRestCommand.onResponse(response);
        if (SHOW_FULL_LOG) {
            L.d(mJsonRequest.toString());
            L.d(mRestCommand.getResponse().toString());
        }
        sendResultToHandlerTarget();
    }

    /* (non-Javadoc)
     * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
     */
    @Override
    public void onErrorResponse(final VolleyError error) {
        // Same order as onResponse: the command records the error before getError() is read for
        // logging and before the delegate sees it.
        mRestCommand.onErrorResponse(error);
        if (SHOW_FULL_LOG) {
            L.w(mJsonRequest.toString());
            L.w(mRestCommand.getError().getErrorMsg());
        }
        sendResultToHandlerTarget();
    }

    /**
     * Send result to handler target.
     */
    private final void sendResultToHandlerTarget() {
        // get() returns null once the delegate has been collected, and then nobody is notified.
        final RequesManagerDelegate listener = mListenerReference.get();
        if (listener != null) {
            listener.onRequestComplete(mRestCommand);
        }
    }

    private static final JsonRequest<JSONObject> createJsonObjectRequest(final RequestWrapper request) {
        // The wrapper is passed twice, as the success listener and the error listener; this is how
        // Volley's callbacks reach onResponse and onErrorResponse.
        final CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(request.mRestCommand.getMethodType(), request.mRestCommand.getUrl(), request.mRestCommand.getPayload(), request, request);
        jsonRequest.setHeaders(request.mRestCommand.getHeaders());
        // Tagging the request with the command lets a RequestQueue cancel in-flight requests for
        // that command through cancelAll(tag).
        jsonRequest.setTag(request.mRestCommand);
        // Volley's DefaultRetryPolicy with a 10000 ms first timeout and up to 3 retries. The
        // default multiplier of 1 doubles the timeout on each retry, so the attempts wait about
        // 10, 20, 40 and 80 seconds.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonRequest;
    }

    private static final JsonRequest<JSONObject> createJsonObjectRequest(final IRestCommand<JSONObject> restCommand, final Response.Listener<JSONObject> requestListener, final Response.ErrorListener errorListener) {
        final CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(restCommand.getMethodType(), restCommand.getUrl(), restCommand.getPayload(), requestListener, errorListener);
        jsonRequest.setHeaders(restCommand.getHeaders());
        jsonRequest.setTag(restCommand);
        // Uses the same timeout and retry settings as the other builder, so a change to either
        // must be made in both.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonRequest;
    }

    /**
     * Receives the finished command, whether it succeeded or failed.
     */
    public interface RequesManagerDelegate {

        /**
         * On request complete.
         *
         * @param command the command
         */
        void onRequestComplete(final IRestCommand<JSONObject> command);
    }

    /**
     * The Class CustomJsonObjectRequest.
     *
     */
    public static class CustomJsonObjectRequest extends JsonRequest<JSONObject> {

        public static final String HEADER_ENCODING = "Content-Encoding";
        public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
        public static final String HEADER_USER_AGENT = "User-Agent";
        public static final String ENCODING_GZIP = "gzip";
        /**
         * getHeaders adds this header with the current community id unless the caller already
         * supplied one.
         */
        public static final String HEADER_COMMUNITY = "X-Afty-Community";

        /** The m headers. */
        protected Map<String, String> mHeaders;

        /** The m headers response. */
        protected Map<String, String> mHeadersResponse;

        /** The m params. */
        protected Map<String, String> mParams;

        /** The m request body. */
        private String mRequestBody;

        /**
         * Stays false until enableGzip() is called; it controls both the Accept-Encoding request
         * header and whether the response is inflated.
         */
        private boolean mGzipEnabled;

        /**
         * Sent as the User-Agent header only when it is non-empty.
         */
        private String mUserAgent;

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            String methodName;
            // Maps Volley's method constant to a verb for logging; DEPRECATED_GET_OR_POST and
            // unknown values both print as GET.
            switch (this.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                methodName = "GET ";
                break;
            case Request.Method.DELETE:
                methodName = "DELETE ";
                break;
            case Request.Method.GET:
                methodName = "GET ";
                break;
            case Request.Method.HEAD:
                methodName = "HEAD ";
                break;
            case Request.Method.OPTIONS:
                methodName = "OPTIONS ";
                break;
            case Request.Method.PATCH:
                methodName = "PATCH ";
                break;
            case Request.Method.POST:
                methodName = "POST ";
                break;
            case Request.Method.PUT:
                methodName = "PUT ";
                break;
            case Request.Method.TRACE:
                methodName = "TRACE ";
                break;
            default:
                methodName = "GET ";
                break;
            }

            final StringBuilder stringBuilder = new StringBuilder(methodName);
            stringBuilder.append(this.getUrl());
            // The body is left out of the dump when it is null, empty or the empty object {}.
            if (mRequestBody != null && mRequestBody.length() > 0 && !"{}".equals(mRequestBody)) {
                stringBuilder.append('\n');
                stringBuilder.append(mRequestBody);
            }

            // Once getHeaders has run, mHeaders also holds the User-Agent, Accept-Encoding and
            // community entries, because getHeaders writes them into this same map.
            if (mHeaders != null && mHeaders.size() > 0) {
                stringBuilder.append('\n');
                stringBuilder.append("===+ header custom +====");
                appendMap(stringBuilder, mHeaders);
            }

            // Response headers exist only after parseNetworkResponse has run, so a dump taken
            // earlier shows only the request side.
            if (mHeadersResponse != null && mHeadersResponse.size() > 0) {
                stringBuilder.append('\n');
                stringBuilder.append("===+ header response +====");
                appendMap(stringBuilder, mHeadersResponse);
            }

            return stringBuilder.toString();
        }

        public CustomJsonObjectRequest(final int method, final String url, final JSONObject jsonRequest, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
            // The JSON is serialized once for Volley's body and again for mRequestBody; a null
            // payload gives no body at all.
            super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
            mRequestBody = jsonRequest != null ? jsonRequest.toString() : null;
            // The map is created here so setHeaders and getHeaders can write to it without null
            // checks.
            mHeaders = new HashMap<String, String>(4);
        }

        public final void setHeaders(final Map<String, String> headers) {
            // Null or empty maps are ignored, and a duplicate key overwrites the value set
            // earlier.
            if (headers != null && headers.size() > 0) {
                mHeaders.putAll(headers);
            }
        }

        /* (non-Javadoc)
         * @see com.android.volley.toolbox.JsonRequest#parseNetworkResponse(com.android.volley.NetworkResponse)
         */
        @Override
        protected final Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
            // Kept so that toString can show the response headers.
            mHeadersResponse = response.headers;
            String jsonString = null;
            final String ENCODING = "UTF-8";

            // Inflation is tried only if gzip was requested and the server declared
            // Content-Encoding gzip, with the value compared ignoring case.
            if (mGzipEnabled && isGzipped(mHeadersResponse)) {
                try {
                    // An IOException here leaves jsonString null, so the raw bytes are decoded
                    // below instead; inflated text is not trimmed.
                    jsonString = new String(decompressResponse(response.data), ENCODING);
                } catch (final IOException e) {
                }
            }

            if (jsonString == null) {
                try {
                    jsonString = new String(response.data, ENCODING);
                    // Trimming lets a body with surrounding whitespace still pass the empty and
                    // bracket checks below.
                    jsonString = jsonString.trim();
                } catch (final UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            Response<JSONObject> jsonResponse = null;
            try {
                final JSONObject jsonObject;
                // An empty body, or the quoted literal "success", becomes an empty JSONObject, so
                // the success path always delivers an object and never null.
                if (TextUtils.isEmpty(jsonString) || "\"success\"".equals(jsonString)) {
                    jsonObject = new JSONObject();
                } else if (jsonString.startsWith("[", 0)) {
                    jsonObject = new JSONObject();
                    jsonObject.put(KEY_WRAP_ARRAY, new JSONArray(jsonString));
                } else {
                    jsonObject = new JSONObject(jsonString);
                }
                // Cache metadata is taken from the response headers, so Volley can cache the
                // parsed object.
                jsonResponse = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
            } catch (final JSONException e) {
                // Malformed JSON is reported as a ParseError, which Volley passes to the error
                // listener.
                jsonResponse = Response.error(new ParseError(e));
            }
            return jsonResponse;
        }

        /**
         * Checks if is gzipped.
         *
         * @param headers the headers
         * @return true, if is gzipped
         */
        private final boolean isGzipped(final Map<String, String> headers) {
            // The key lookup uses the exact spelling Content-Encoding; only the value is compared
            // ignoring case.
            return (headers != null && !headers.isEmpty() && headers.containsKey(HEADER_ENCODING) && headers.get(HEADER_ENCODING).equalsIgnoreCase(ENCODING_GZIP));
        }

        /**
         * Sets the params.
         *
         * @param params the params
         */
        public final void setParams(final Map<String, String> params) {
            // Replaces the whole map, including any entries built up by addParam.
            mParams = params;
        }

        /**
         * Adds the param.
         *
         * @param key the key
         * @param value the value
         */
        public final void addParam(final String key, final Object value) {
            if (mParams == null) {
                mParams = new HashMap<String, String>();
            }
            // String.valueOf turns a null value into the text null, and a repeated key overwrites
            // the earlier value.
            mParams.put(key, String.valueOf(value));
        }

        /* (non-Javadoc)
         * @see com.android.volley.toolbox.JsonRequest#getParams()
         */
        @Override
        protected final Map<String, String> getParams() throws AuthFailureError {
            // Returns null if no params were ever set.
            return mParams;
        }

        /* (non-Javadoc)
         * @see com.android.volley.Request#getHeaders()
         */
        @Override
        public final Map<String, String> getHeaders() throws AuthFailureError {
            // Writes into mHeaders itself, so every call re-applies these entries and toString
            // sees them afterwards.
            if (!TextUtils.isEmpty(mUserAgent)) {
                mHeaders.put(HEADER_USER_AGENT, mUserAgent);
            }
            if (mGzipEnabled) {
                mHeaders.put(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
            }
            // Added only when absent, so a community id supplied through setHeaders takes
            // precedence.
            if (!mHeaders.containsKey(HEADER_COMMUNITY)) {
                mHeaders.put(HEADER_COMMUNITY, AppDelegate.getInstance().getCurrentCommunityId());
            }
            return mHeaders;
        }

        public final void setUserAgent(final String androidUserAgent) {
            mUserAgent = androidUserAgent;
        }

        public final void enableGzip() {
            mGzipEnabled = true;
        }

        private static final byte[] decompressResponse(final byte[] responseData) throws IOException {

            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(responseData);
                final GZIPInputStream gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                final byte[] tempBuffer = new byte[8192];
                int n;
                byteArrayOutputStream = new ByteArrayOutputStream();
                // Reads the inflated stream in 8192-byte chunks until read returns -1, then joins
                // the chunks into one array.
                while ((n = gZIPInputStream.read(tempBuffer, 0, 8192)) != -1) {
                    byteArrayOutputStream.write(tempBuffer, 0, n);
                }
                return byteArrayOutputStream.toByteArray();
            } finally {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            }
        }

        /**
         * Writes each entry on its own line as key: value; the method is static synchronized, so
         * callers lock on the class.
         */
        private static final synchronized void appendMap(final StringBuilder stringBuilder, final Map<String, String> map) {
            final Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

            while (iterator.hasNext()) {
                final Map.Entry<String, String> entry = iterator.next();
                stringBuilder.append('\n');
                stringBuilder.append(entry.getKey()).append(':').append(" ").append(entry.getValue());
            }
        }
    }
}
