/*
 * Models the signed-in user's account as sent by the server, along with a client-side VIP flag.
 * PARSER rewrites several reference fields of the raw JSON into object form, in place, before Gson
 * maps it onto this class. PARSER_FROM_ERROR reuses PARSER to recover a user that arrives inside a
 * 409 error message. The helpers answer guest, subscription and unlocked-content questions and
 * derive the coin balance from swag content.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainUser extends GuestUser {

    /**
     * User deserializer
     */
    public static final APIParsingModule<MainUser> PARSER = new APIParsingModule<MainUser>() {

        public final MainUser parse(RequestType requestType, JSONObject rawData, RestError error) {

            // Some string fields should be wrapped as object
            putWrappedStringAsObject(rawData, "last_public_message");
            putWrappedStringAsObject(rawData, "badge");
            putWrappedStringAsObject(rawData, "groups");
            putWrappedStringAsObject(rawData, "interests");
            putWrappedStringAsObject(rawData, "community_subscriptions");
            putWrappedStringAsObject(rawData, "device");

            // The community field is given the same wrapping, so it can map onto
            // MainUserCommunity.
            putWrappedStringAsObject(rawData, "community");

            // Runs after the top-level wrapping above: when last_public_message is a JSON object,
            // its nested group field is wrapped the same way.
            if (rawData != null) {
                final JSONObject rawMsg = rawData.optJSONObject("last_public_message");
                if (rawMsg != null) {
                    putWrappedStringAsObject(rawMsg, "group");
                }
            }

            return parseGson(rawData, error, MainUser.class);
        }
    };

    /**
     * Recovers a user from a 409 conflict, whose error message holds the user JSON. If that
     * message is not valid JSON, the original rawData and error go to PARSER unchanged.
     */
    public static final APIParsingModule<MainUser> PARSER_FROM_ERROR = new APIParsingModule<MainUser>() {

        public final MainUser parse(RequestType requestType, JSONObject rawData, RestError error) {
            // A 409 error carries the user JSON in its message
            if (error != null && error.getErrorCode() == 409) {
                try {
                    rawData = new JSONObject(error.getErrorMsg());
                    // The error is cleared only after the message has parsed, so PARSER treats the
                    // recovered JSON as a successful body.
                    error = null;
                } catch (JSONException e) {
                }
            }

            MainUser res = PARSER.parse(requestType, rawData, error);
            // PARSER never sets the request type itself, so it is attached here.
            res.setRequestType(requestType);
            return res;
        }
    };

    /**
     * A fixed placeholder user with only the id and username set. The double-brace initializer
     * makes it an anonymous subclass, so getClass() differs from MainUser.
     */
    public static final MainUser DEFAULT = new MainUser() {{
        this._id = "53d2809cd55085fa68000d1a";
        this.username = "sample_user";
    }};

    // This is client application only
    private boolean vipUser;

    @Expose
    protected int __v;

    @Expose
    protected boolean blocked;

    @Expose
    protected String blocked_date;

    @Expose
    protected boolean flagged;
    /**
     * This list and the three ignored_* lists start empty when the object is constructed.
     */
    @Expose
    protected List<BaseGroup> groups = new ArrayList<BaseGroup>();
    @Expose
    protected List<String> ignored_groups = new ArrayList<String>();
    @Expose
    protected List<String> ignored_promotions = new ArrayList<String>();
    @Expose
    protected List<String> ignored_users = new ArrayList<String>();
    @Expose
    protected int last_score_milestone;
    @Expose
    protected boolean silenced;
    @Expose
    private List<Community> community_subscriptions;
    @Expose
    private MainUserCommunity community;
    @Expose
    private DeviceSettings device;

    @Expose
    private List<String> unlocked_content;

    @Expose
    protected BaseMessage last_public_message_id;

    public final int get__v() {
        return __v;
    }

    public final boolean isBlocked() {
        return blocked;
    }

    public final void block() {
        this.blocked = true;
    }

    public final String getBlockedDate() {
        return blocked_date;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final List<BaseGroup> getGroups() {
        return groups;
    }

    public final List<String> getIgnoredGroups() {
        return ignored_groups;
    }

    public final List<String> getIgnoredPromotions() {
        return ignored_promotions;
    }

    public final List<String> getIgnoredUsers() {
        return ignored_users;
    }

    public final int getLastScoreMilestone() {
        return last_score_milestone;
    }

    public final boolean isSilenced() {
        return silenced;
    }

    public List<Community> getCommunitySubscriptions() {
        return community_subscriptions;
    }

    public MainUserCommunity getDefaultCommunity() {
        return community;
    }

    public DeviceSettings getDeviceSettings() {
        return device;
    }

    public void setCommunitySubscriptions(List<Community> communities) {
        this.community_subscriptions = communities;
    }

    /**
     * True only for a non-empty username that starts with guest_. For example, guest_42 is a
     * guest, while sample_user and a null username are not.
     */
    public boolean isGuest() {
        return !TextUtils.isEmpty(this.username) && this.username.startsWith("guest_");
    }

    /**
     * A linear scan that compares each subscription's id with communityId by equals. A null
     * subscription list yields false.
     */
    public boolean isSubscribed(String communityId) {
        List<Community> communities = getCommunitySubscriptions();
        if (communities != null) {
            for (Community community : communities) {
                if (community.getId().equals(communityId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isVipUser() {
        return vipUser;
    }

    public void setVipUser(boolean isVip) {
        this.vipUser = isVip;
    }

    /**
     * The list has no initializer, so it is created on first use. The id is not checked for
     * duplicates, so the same id can be stored twice.
     */
    public void addUnlockedContent(String id) {
        if (unlocked_content == null) {
            unlocked_content = new ArrayList<String>();
        }

        unlocked_content.add(id);
    }

    public boolean hasUnlockedContent(String id) {
        // A null list means that nothing has been unlocked.
        return unlocked_content == null ? false : unlocked_content.contains(id);
    }

    public void silence() {
        silenced = true;
    }

    /**
     * Scans the whole list and passes the quantity of every entry with swag type 5 to the int
     * overload from a superclass. If two entries match, the later one sets the final balance.
     */
    public void setCoinBalance(ResponseList<UserSwagContent> userSwagContents)
    {
        for (UserSwagContent userSwag : userSwagContents) {
            // swag type 5 holds the coin balance
            if (userSwag.getSwag().getType() == 5) {
                setCoinBalance(userSwag.getQuantity());
            }
        }
    }
}
