/*
 * Pairs an interest id with its name. The no-argument constructor leaves both null, and the
 * two-argument constructor sets them directly.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

public class Interest {

    public Interest() {
    }

    public Interest(String id, String name) {
        this._id = id;
        this.name = name;
    }

    @Expose
    protected String _id;
    @Expose
    protected String name;

    public final String getId() {
        return _id;
    }

    public final String getName() {
        return name;
    }
}
