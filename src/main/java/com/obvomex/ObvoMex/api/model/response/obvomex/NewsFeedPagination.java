/*
 * Holds the next and prev strings of a feed response's pagination block, read only through
 * getters.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

public class NewsFeedPagination extends Response {
    @Expose
    private String next;
    @Expose
    private String prev;

    public String getNext() {
        return next;
    }

    public String getPrev() {
        return prev;
    }
}
