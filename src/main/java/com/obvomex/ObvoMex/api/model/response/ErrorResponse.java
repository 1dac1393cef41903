/*
 * Holds an error string given at construction; getError returns it, and nothing changes it.
 */
package com.obvomex.ObvoMex.api.model.response;

public class ErrorResponse extends Response {

    private String errorResponse;

    public ErrorResponse(String errorResponse) {
        this.errorResponse = errorResponse;
    }

    public String getError() {
        return errorResponse;
    }

}
