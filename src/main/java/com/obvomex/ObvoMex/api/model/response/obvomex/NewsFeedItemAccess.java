/*
 * Holds an item's access flags from the feed JSON and maps them onto the client's supporter levels
 * in AppSession. Those levels are looked up by index: 0 goes with the bronze flag, 1 with silver,
 * 2 with gold and 3 with platinum. getAccessLevels and the display-text methods turn the flags
 * into names for the UI. contains decides whether a given user level is covered by the flags.
 * NewsFeedItem.getUnlockType uses contains and getAccessLevels, and clears coin_access through its
 * setter.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedItemAccess {

	@Expose
	private boolean vip_access;

	@Expose
	private boolean platinum_access;
	
	@Expose
	private boolean gold_access;
	
	@Expose
	private boolean silver_access;

    @Expose
    private boolean coin_access;

    /**
     * Read only through getCoinAccessCost. No code here relates it to coin_access.
     */
    @Expose
    private int coin_access_cost;

    @Expose
    private boolean bronze_access;

	public boolean isVipAccess() {
		return vip_access;
	}

	public boolean isPlatinumAccess() {
		return platinum_access;
	}
	
	public boolean isGoldAccess() {
		return gold_access;
	}
	
	public boolean isSilverAccess() {
		return silver_access;
	}

    public boolean isCoinAccess() {
        return coin_access;
    }

    /**
     * NewsFeedItem.getUnlockType calls this to turn off coin unlocking when the item has an in-app
     * product id.
     */
    public void setCoin_access(boolean coin_access) {
        this.coin_access = coin_access;
    }

    public void setPlatinum_access(boolean platinum_access){
        this.platinum_access = platinum_access;
    }

    public void setGold_access(boolean gold_access){
        this.gold_access = gold_access;
    }

    public void setSilver_access(boolean silver_access){
        this.silver_access = silver_access;
    }

    public void setBronze_access(boolean bronze_access){
        this.bronze_access = bronze_access;
    }

    public boolean isBronzeAccess() {
        return bronze_access;
    }

    public int getCoinAccessCost() {
        return coin_access_cost;
    }

    /**
     * Gets list of access levels
     */
    public List<String> getAccessLevels(){
        // Names are added in the order VIP, bronze, gold, platinum, silver, following the flag
        // checks and not level rank. For example, gold and silver set give the gold name followed
        // by the silver name.
        List<String> accessLevels = new ArrayList<>();

        if(isVipAccess()) {
            // Added as the literal "VIP", which getAccessLevelDisplayText then looks for.
            accessLevels.add("VIP");
        }

        if(isBronzeAccess()){
            accessLevels.add(AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(0).getName());
        }

        if(isGoldAccess()){
            accessLevels.add(AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(2).getName());
        }

        if(isPlatinumAccess()) {
            accessLevels.add(AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(3).getName());
        }

        if(isSilverAccess()){
            accessLevels.add(AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(1).getName());
        }

        return accessLevels;
    }

    /**
     * Gets and returns display text to the user, indicates user level access needs to unlock/access the item
     */
    public String getAccessLevelDisplayText() {
        // Shows VIP plus at most one supporter level: the first set flag in the order bronze,
        // silver, gold, platinum. That level gets a trailing " +", except platinum. For example,
        // VIP and silver set give "VIP & " followed by the silver name and " +".
        String accessCriteriaDisplayString = "";
        List<String> accessLevels = getAccessLevels();
        int size = accessLevels.size();

        if (size > 0) {
            if(accessLevels.contains("VIP")) {
                accessCriteriaDisplayString += "VIP ";
                // A second list entry can only come from a level flag, so the "& " is always
                // followed by a level name.
                if (size > 1)
                    accessCriteriaDisplayString += "& ";
            }
            if(isBronzeAccess()) {
                accessCriteriaDisplayString += (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(0).getName()) + " +";
            }else if(isSilverAccess()) {
                accessCriteriaDisplayString += (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(1).getName() + " +");
            }  else if (isGoldAccess()) {
                accessCriteriaDisplayString += (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(2).getName() + " +");
            } else if(isPlatinumAccess()){
                accessCriteriaDisplayString += (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(3).getName());
            }
        }
        return accessCriteriaDisplayString;
    }


    /**
     * Works like the no-argument form, but writes the given program name where "VIP" would go and
     * tests the VIP flag directly instead of searching the list.
     */
    public String getAccessLevelDisplayText(String obvoMexProgramName) {
        String accessCriteriaDisplayString = "";
        List<String> accessLevels = getAccessLevels();
        int size = accessLevels.size();

        if (size > 0) {
            if (isVipAccess()) {
                (accessCriteriaDisplayString) += ( obvoMexProgramName + " ");
                if (size > 1)
                    accessCriteriaDisplayString += "& ";
            }

            if (isBronzeAccess()) {
                accessCriteriaDisplayString += (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(0).getName()) + " +";
            } else if (isSilverAccess()) {
                accessCriteriaDisplayString += (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(1).getName() + " +");
            } else if (isGoldAccess()) {
                accessCriteriaDisplayString += (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(2).getName() + " +");
            } else if (isPlatinumAccess()) {
                accessCriteriaDisplayString += (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(3).getName());
            }


        }
        return accessCriteriaDisplayString;
    }

	
	/**
	 * check if it includes a supporter status 
	 */
	public boolean contains(String sport_supporter_level) {
        // Returns false for a blank level. "vip" is matched without regard to case. Any other
        // level is converted with AppUtils.getSupporterLevelDisplayForHomeScreen and compared with
        // each supporter name in index order, and an unmatched level returns false.
        boolean canAccess = false;
		if(!StringUtils.isBlank(sport_supporter_level)){
            sport_supporter_level = sport_supporter_level.toLowerCase();
            if(sport_supporter_level.equalsIgnoreCase("vip")) {
                canAccess = vip_access;
            } else if (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(0).getName().toLowerCase().equalsIgnoreCase(AppUtils.getSupporterLevelDisplayForHomeScreen(sport_supporter_level))) {
                canAccess = bronze_access;
            } else if (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(1).getName().toLowerCase().equalsIgnoreCase(AppUtils.getSupporterLevelDisplayForHomeScreen(sport_supporter_level))) {
                // A level is allowed when its own flag or the flag of any lower index is set. For
                // example, a gold user can open items flagged bronze, silver or gold, but not
                // platinum-only items.
                canAccess = silver_access || bronze_access;
            } else if (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(2).getName().toLowerCase().equalsIgnoreCase(AppUtils.getSupporterLevelDisplayForHomeScreen(sport_supporter_level))) {
                canAccess = gold_access || bronze_access || silver_access;
            } else if (AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(3).getName().toLowerCase().equalsIgnoreCase(AppUtils.getSupporterLevelDisplayForHomeScreen(sport_supporter_level))) {
                canAccess = platinum_access || bronze_access || gold_access || silver_access;
            }
		}

		return canAccess;
	}



}
