/*
 * Describes one REST call: what the transport needs to send it (method, URL, headers, payload),
 * the slots where its reply or error is stored, and conversion to and from a Bundle.
 */
package com.obvomex.ObvoMex.api.rest;

import android.os.Bundle;

import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.Map;

public interface IRestCommand<T> {

    String getTag();

    int getRestID();

    int getMethodType();

    String getUrl();

    Map<String, String> getHeaders();

    T getPayload();

    RestError getError();

    Bundle toBundle();

    void onResponse(T response);

    public T getResponse();

    void onErrorResponse(Exception error);

    Bundle getRequstMetadata();
}
