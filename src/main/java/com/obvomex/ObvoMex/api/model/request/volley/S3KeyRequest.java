/*
 * Builds a Volley GET request that asks the web server for an S3 key and gives the reply body to
 * the listener as a plain string. createS3KeyRequest turns the builder payload into a URL through
 * a JSONRestCommand, so all request data goes in the URL and none in a body. On each send, Volley
 * calls getHeaders, which stamps the community, device and content headers, and then
 * parseNetworkResponse, which decodes the body and strips its quotes.
 */
package com.obvomex.ObvoMex.api.model.request.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.rest.JSONRestCommand;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class S3KeyRequest extends JsonRequest<String> {
	/**
	 * The initial capacity of four matches the four fixed headers that getHeaders always writes.
	 */
	protected Map<String, String> mHeaders = new HashMap<>(4);
	/**
	 * Stays null until setParams or addParam is called, and getParams returns it unchanged.
	 */
	protected Map<String, String> mParams;

	private S3KeyRequest(String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
		// The body is null because the payload is already encoded into the URL.
		super(Method.GET, url, null, responseListener, errorListener);
	}

	public static S3KeyRequest createS3KeyRequest(RequestBuilder.S3KeyBuilder payload,
			Response.Listener<String> responseListener,
			Response.ErrorListener errorListener) {


		JSONRestCommand command = new JSONRestCommand(RequestType.GetS3Key, "AWSImageManager", AppDelegate.getUserManager().getWebServerUrl());
		// The request must be set on the command before getUrl is called, because the URL is read
		// from the command afterwards.
		command.setRequest(payload.build());
		String url = command.getUrl();
		Log.d("AWSImageManager", "uploadS3 url: " + url);

		return new S3KeyRequest(url, responseListener, errorListener);
	}

	@Override
	public final Map<String, String> getHeaders() throws AuthFailureError {
		mHeaders.put("X-Afty-Community", AppDelegate.getInstance().getCurrentCommunityId());
		mHeaders.put("Accept", "application/json; charset=utf-8");
		mHeaders.put("Content-Type", "application/json; charset=utf-8");
		mHeaders.put("device_id", AppDelegate.getUserManager().getUDID());
		return mHeaders;
	}

	public final void setHeaders(Map<String, String> params) {
		// Null or empty maps are ignored.
		if (null != params && params.size() > 0) {
			mHeaders.putAll(params);
		}
	}

	public final void setParams(Map<String, String> params) {
		mParams = params;
	}

	public final void addParam(String name, Object value) {
		if (mParams == null) {
			mParams = new HashMap<>();
		}
		// Values are stored through String.valueOf, so a null value becomes the text "null" and an
		// Integer 5 becomes "5".
		mParams.put(name, String.valueOf(value));
	}

	@Override
	protected final Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			// Every double quote is removed, not only the outer ones: a body of "\"ab/cd\"" yields
			// ab/cd.
			jsonString = jsonString.replace("\"", "");

			return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch only satisfies
			// the checked exception.
			return Response.error(new ParseError(e));
		}
	}
}
