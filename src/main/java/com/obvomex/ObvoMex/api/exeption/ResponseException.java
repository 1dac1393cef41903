/*
 * Wraps a failed Response as a checked exception whose message comes from the response's
 * RestError, and keeps the response for whoever catches it.
 */
package com.obvomex.ObvoMex.api.exeption;

import com.obvomex.ObvoMex.api.model.response.Response;

public class ResponseException extends Exception {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public ResponseException(Response response) {
        super(response.getRestError().getMessage());
        this.response = response;
    }
}
