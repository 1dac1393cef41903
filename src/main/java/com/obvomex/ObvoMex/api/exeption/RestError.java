/*
 * Turns a failed Volley request into an exception that carries an HTTP status or a local code,
 * plus the response body text. fromVolleyError is the main entry point: with no network response
 * it records the no-connection code, otherwise the status code and decoded body, and any other
 * input becomes an "unknown error". equals and hashCode compare the body text, code and resource
 * id, not the message or cause.
 */
package com.obvomex.ObvoMex.api.exeption;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obvomex.ObvoMex.utils.ReflectionHelper;

import java.io.UnsupportedEncodingException;

public class RestError extends IllegalStateException {

    private static final long serialVersionUID = -8630185825552063213L;

    /**
     * Local codes kept apart from HTTP statuses, while 401 matches the HTTP unauthorized status.
     */
    public static int ERROR_UNKNOWN = 40;
    public static int ERROR_NO_HOST_CONNECTION = 41;
    public static int ERROR_AUTH_FAILURE = 401;

    private String mAPIErrors;
    private int mHttpErrorCode;
    private String mResourceId;

    public RestError() {
        super( (Throwable) null );
        // Only this constructor sets ERROR_UNKNOWN; the other constructors leave the code at 0
        // until setHttpErrorCode or fromVolleyError sets it.
        mHttpErrorCode = ERROR_UNKNOWN;
    }

    public RestError( Throwable pCause ) {
        super( ReflectionHelper.tryCleanThrowable( pCause ) );
    }

    public RestError( String pErrorMassage, Throwable pCause ) {
        super( pErrorMassage, ReflectionHelper.tryCleanThrowable( pCause ) );
    }


    /**
     * @return http error code
     */
    public final int getErrorCode() {
        return mHttpErrorCode;
    }

    public final void setHttpErrorCode( int pErrorCode ) {
        mHttpErrorCode = pErrorCode;
    }


    /**
     * @return the error msg
     */
    public String getErrorMsg() {
        // Prefers the decoded response body and falls back to the exception message when no body
        // was stored.
        return mAPIErrors != null ? mAPIErrors : getMessage();
    }

    /**
     * @param pError
     * @return the rest error built from the given exception
     */
    public static final RestError fromVolleyError(final Exception pError) {
        RestError restError = null;
        if (pError instanceof VolleyError) {
            VolleyError error = (VolleyError) pError;
            if (error.networkResponse == null) {
                // no network response == no host connection
                restError = new RestError(pError.getMessage(), pError);
                restError.mHttpErrorCode = RestError.ERROR_NO_HOST_CONNECTION;
            } else {
                // get response body and parse with appropriate encoding
                String errorResponse = null;
                try {
                    // Decodes the body with the charset named in the response headers, and
                    // replaces an empty body with a fixed placeholder text. If decoding throws,
                    // errorResponse stays null and the error is built with a null message and null
                    // body.
                    errorResponse = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    if (TextUtils.isEmpty(errorResponse))
                        errorResponse = "api errors";
                } catch (UnsupportedEncodingException e) {
                }

                restError = new RestError(errorResponse, error);
                restError.mHttpErrorCode = error.networkResponse.statusCode;
                restError.mAPIErrors = errorResponse;
            }

        }
        // Reached for exceptions that are not Volley errors, including null input.
        if (restError == null)
            restError = new RestError("unknown error", null);

        return restError;

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same three fields as equals, so equal errors always hash alike.
        result = prime * result + ((mAPIErrors == null) ? 0 : mAPIErrors.hashCode());
        result = prime * result + mHttpErrorCode;
        result = prime * result + ((mResourceId == null) ? 0 : mResourceId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj)
            return true;
        if (pObj == null)
            return false;
        if (!(pObj instanceof RestError))
            return false;
        RestError other = (RestError) pObj;
        if (mAPIErrors == null) {
            if (other.mAPIErrors != null)
                return false;
        } else if (!mAPIErrors.equals(other.mAPIErrors))
            return false;
        if (mHttpErrorCode != other.mHttpErrorCode)
            return false;
        if (mResourceId == null) {
            if (other.mResourceId != null)
                return false;
        } else if (!mResourceId.equals(other.mResourceId))
            return false;
        return true;
    }

}
