/*
 * Holds the id and organization of the user's default community, read by Gson from the @Expose
 * fields.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

public class MainUserCommunity {

    @Expose
    private String _id;

    @Expose
    private String organization;

    public String getId() {
        return _id;
    }

    public String getOrganization() {
        return organization;
    }
}
