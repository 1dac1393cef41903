/*
 * Keeps per-user poll and reward state in memory, keyed by card id strings. It records a
 * redemption count per reward card, which starts at 0 when unseen and goes up by one on each set
 * call. It also records a chosen option id per poll card, which reads back as -1 when no choice is
 * stored.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.util.HashMap;

/**
 * user specific data like poll and reward to be stored locally and perform
 * business logic
 */
public class UserSpecificPollAndRewardData {

	/**
	 * Both maps are created with the object and never reassigned here, so their getters always
	 * return a non-null map.
	 */
	private HashMap<String, Long> pollotionIdMap = new HashMap<String, Long>();
	private HashMap<String, Long> rewardMap = new HashMap<String, Long>();

    /**
     * It returns the live map rather than a copy, so callers can change the stored counts
     * directly.
     */
    public HashMap<String, Long> getRewardMap() {
		return rewardMap;
	}
	public void setChoosenPollOptionId(String pollCardId ,long pollOptionId) {
		getRewardMap().put(pollCardId, pollOptionId);
	}
	public long getChoosenPollOptionId(String pollCardId) {

		if (getRewardMap().containsKey(pollCardId)) {
			return getRewardMap().get(pollCardId);
		}

		// -1 means "no option chosen", so a real option id of -1 could not be told apart from an
		// unset one.
		return -1;
	}
	
	/**
	 * It increments the count. For example, the first call for "r1" stores 1, and a second call
	 * replaces that with 2.
	 */
	public void setNoOfRedumptionPerUserPerRewardCard(String rewardCardId) {
		if (getRewardMap().containsKey(rewardCardId)) {
			long count = getRewardMap().get(rewardCardId);
			getRewardMap().remove(rewardCardId);
			getRewardMap().put(rewardCardId, count + 1);
		} else {
			getRewardMap().put(rewardCardId, 1L);
		}
	}
	public long getNoOfRedumptionPerUserPerRewardCard(String rewardCardId) {

		if (getRewardMap().containsKey(rewardCardId)) {
			return getRewardMap().get(rewardCardId);
		}

		// A reward card that was never redeemed reports 0 instead of null.
		return 0;
	}
	public HashMap<String, Long> getPollotionIdMap() {
		return pollotionIdMap;
	}


}
