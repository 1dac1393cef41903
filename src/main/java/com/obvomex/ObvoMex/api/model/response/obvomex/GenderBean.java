/*
 * Holds three gender flags for a restriction check.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

public class GenderBean {
    @Expose
    private boolean male;
    @Expose
    private boolean female;
    @Expose
    private boolean other;

    /**
     * Returns true unless all three flags are true. For example, male and female true with other
     * false counts as restricted.
     */
    public boolean isRestrictedByGender() {
        return male == false || female == false || other == false;
    }
}
