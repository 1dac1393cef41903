/*
 * Pairs a user id with a reward id. Instances come either from parsing or from the two-argument
 * constructor.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

public class Redemption extends Response {
    @Expose
    private String afty_user_id;
    @Expose
    private String reward_id;

    /**
     * No-arg constructor kept alongside the two-argument one.
     */
    public Redemption() {
    }

    /**
     * Stores both ids as given, without null checks.
     */
    public Redemption(String aftyUserId, String rewardId) {
        afty_user_id = aftyUserId;
        reward_id = rewardId;
    }

    public String getAftyUserId() {
        return afty_user_id;
    }

    public String getRewardId() {
        return reward_id;
    }
}
