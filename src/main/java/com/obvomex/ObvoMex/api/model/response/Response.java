/*
 * The base of every API response model. It carries the request type, page info, optional request
 * metadata and a RestError, and derives success, HTTP status and no-connection state from that
 * error. A response with no error counts as HTTP 200 with the message OK. The shown parsers set
 * the error first and fill data only on success. OKResponse and RestErrorResponse are the minimal
 * success and failure forms.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class Response implements Serializable {

    private static final long serialVersionUID = 1L;

	/**
	 * Produces an OK response carrying only the given error
	 */
	public static final APIParsingModule<Response> PARSER = new APIParsingModule<Response>() {

		@Override
		public final Response parse(RequestType requestType, JSONObject rawData, RestError error) {
			// rawData and requestType are ignored. The result is an OKResponse even when an error
			// is passed in, so callers must check isSuccess.
			final OKResponse okResp = new OKResponse();
			okResp.setRestError(error);
			return okResp;
		}
	};


	private RequestType mRequestType;

	/**
	 * Never null: it starts as PageInfo.NULL, and setPageInfo maps null back to it.
	 */
	private PageInfo mPageInfo = PageInfo.NULL;

	private Bundle mRequstMetadata;

	protected Response() {
	}

	private RestError mRestError;

	public static class OKResponse extends Response {

	}

	public final RequestType getRequestType() {
		return mRequestType;
	}

    public final boolean isSuccess() {
        // Success means either no error or an error whose code is 0. For example, code 404 gives
        // false and code 0 gives true.
        return this.mRestError == null || this.mRestError.getErrorCode() == 0;
    }

	public final PageInfo getPageInfo() {
		return mPageInfo;
	}

	public final RestError getRestError() {
		return mRestError;
	}

	public final Bundle getRequstMetadata() {
		return mRequstMetadata;
	}

	public final int getHttpStatusCode() {
        // With no error this returns 200; otherwise it returns the error's code. An error with
        // code 0 therefore reports 0 while isSuccess is still true.
        return this.mRestError == null ? 200 : this.mRestError.getErrorCode();
    }

	public final String getHttpStatusMsg() {
        return this.mRestError == null ? "OK" : this.mRestError.getErrorMsg();
    }

	public final void setRequestType(RequestType requestType) {
		mRequestType = requestType;
	}

	public final void setPageInfo(PageInfo pageInfo) {
		if (pageInfo == null) {
			mPageInfo = PageInfo.NULL;
		} else {
			mPageInfo = pageInfo;
		}
	}

	public final void setRequstMetadata(Bundle requstMetadata) {
		this.mRequstMetadata = requstMetadata;
	}

	public final void setRestError(RestError error) {
		mRestError = error;
	}

	/**
	 * Indicates that the request failed for lack of a network connection
	 */
	public final boolean hasNoConnection() {
        // True only when the error's cause is a Volley NoConnectionError.
        return this.mRestError == null ? false : this.mRestError.getCause() instanceof NoConnectionError;
    }

	public final Bundle toBundle() {
		return ConversionHelper.bundleFromObject(this);
	}

    /**
     * Only mRestError counts, so two responses of any subclasses that both have no error hash
     * alike and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.mRestError == null) ? 0 : this.mRestError.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // instanceof rather than a class check, so responses of different subclasses can be equal.
        if (!(obj instanceof Response)) return false;

        Response other = (Response) obj;
        if (this.mRestError == null) {
			if (other.mRestError != null) {
				return false;
			}
		} else if (!this.mRestError.equals(other.mRestError)) {
			return false;
		}
        return true;
    }

	public static class RestErrorResponse extends Response {

		/**
		 * cause must be non-null. The code is ERROR_AUTH_FAILURE only when the cause's own cause
		 * is a Volley AuthFailureError; every other failure gets ERROR_UNKNOWN.
		 */
		public RestErrorResponse(Exception cause) {
			final RestError r = new RestError(cause);
			if (cause.getCause() instanceof AuthFailureError) {
				r.setHttpErrorCode(RestError.ERROR_AUTH_FAILURE);
			} else {
				r.setHttpErrorCode(RestError.ERROR_UNKNOWN);
			}
			setRestError(r);
		}
	}
}
