/*
 * Wraps the instant_reward_url string of a feed card's instant reward, exposed through a single
 * getter.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

public class NewsFeedItemInstantReward extends Response {
    @Expose
    private String instant_reward_url;

    public String getInstantRewardUrl() {
        return instant_reward_url;
    }
}
