/*
 * Holds a user profile as Gson maps it from the API, plus helpers that derive image URLs, a friend
 * status and a display label. PARSER_OF_LIST reads page info and the users array, then runs PARSER
 * on each entry. PARSER passes the created_by key of last_public_message.group through
 * putWrappedStringAsObject, then parseGson maps the whole object. The deprecated from factories
 * build minimal users from local DAO rows, and the FriendStatus enum translates the stored integer
 * friend_status.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.dao.Follower;
import com.obvomex.ObvoMex.dao.Friend;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestUser extends Response {

    public static final APIParsingModule<ResponseList<GuestUser>> PARSER_OF_LIST = new APIParsingModule<ResponseList<GuestUser>>() {
        @Override
        public final ResponseList<GuestUser> parse(RequestType type, JSONObject json, RestError error) {
            ResponseList<GuestUser> itemList = new ResponseList<GuestUser>();
            itemList.setRestError(error);
            if (error == null && null != json) {
                // Page info is read from the top-level json before the users array, so the list
                // carries paging data even when the array is empty.
                itemList.setPageInfo(parsePageInfo(json));
                JSONArray array = APIParsingModule.optJSONArray(json, "users");
                for (int i = 0; i < array.length(); i++) {
                    // Entries are not filtered: each array index produces one PARSER call and one
                    // added element.
                    itemList.add(PARSER.parse(type, array.optJSONObject(i), error));
                }
            }
            return itemList;
        }
    };
    public static final APIParsingModule<GuestUser> PARSER = new APIParsingModule<GuestUser>() {
        @Override
        public final GuestUser parse(RequestType type, JSONObject json, RestError error) {
            if (error == null && null != json) {
                // Only the nested group object is touched, and only when last_public_message is an
                // object; the rest of the json goes to parseGson unchanged by this step.
                JSONObject publicMessage = json.optJSONObject("last_public_message");
                if (null != publicMessage) {
                    JSONObject groupObj = publicMessage.optJSONObject("group");
                    putWrappedStringAsObject(groupObj, "created_by");
                }
            }
            return parseGson(json, error, GuestUser.class);
        }
    };

    @Expose
    protected String _id;
    @Expose
    protected String first_name;
    @Expose
    protected String last_name;
    @Expose
    protected String location;
    @Expose
    protected String birth_date;
    @Expose
    protected String gender;
    @Expose
    protected String username;
    @Expose
    protected String email;
    @Expose
    protected String _create_date;
    @Expose
    protected String _last_modified;
    @Expose
    protected String bio;
    @Expose
    protected int messages_count;
    @Expose
    protected LastPublicMessage last_public_message;
    @Expose
    protected boolean admin;
    @Expose
    protected Badge badge;
    @Expose
    protected double score;
    @Expose
    protected boolean online;
    /**
     * Stored as the raw integer code; read and write it through getFriendStatus and
     * setFriendStatus, which map it to FriendStatus.
     */
    @Expose
    private int friend_status;
    @Expose
    private int friends_count;
    @Expose
    private int followers_count;
    @Expose
    private int tf_coin_balance;

    @Expose
    private int badges_count;
    @Expose
    private String level;
    @Expose
    private boolean is_obvomex_vip;
    @Expose
    protected List<Interest> interests = new ArrayList<Interest>();
    @Expose
    private int groups_created_count;
    @Expose
    protected String verified;

    public final String getId() {
        return _id;
    }

    public final boolean isAdmin() {
        return admin;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public final String getFirstName() {
        return first_name;
    }

    public final String getLastName() {
        return last_name;
    }

    public final String getLocation() {
        return location;
    }

    public final String getBirthDate() {
        return birth_date;
    }

    public final String getGender() {
        return gender;
    }

    public final String getUsername() {
        return username;
    }

    public final String getEmail() {
        return email;
    }

    public final Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public final String getBio() {
        return bio;
    }

    public final String getThumbImgUrl() {
        // Built fresh on each call by formatting S3_PUBLIC_FORMAT_URL with the id plus a suffix.
        // An id of abc passes abc_thumb here, abc_full in getImgFullUrl and plain abc in
        // getImgUrl.
        return String.format(Constants.S3_PUBLIC_FORMAT_URL, _id + "_thumb");
    }

    public final String getImgFullUrl() {
        return String.format(Constants.S3_PUBLIC_FORMAT_URL, _id + "_full");
    }

    public final String getImgUrl() {
        return String.format(Constants.S3_PUBLIC_FORMAT_URL, _id);
    }

    public final int getMessagesCount() {
        return messages_count;
    }

    public final Date getLastModified() {
        return ConversionHelper.parseAffinityDate(_last_modified);
    }

    public final LastPublicMessage getLastPublicMessage() {
        return last_public_message;
    }

    public final Badge getBadge() {
        return badge;
    }

    public final void setBadge(Badge badge) {
        this.badge = badge;
    }

    public final double getScore() {
        return score;
    }

    public final boolean isOnline() {
        return online;
    }

    public FriendStatus getFriendStatus() {
        return FriendStatus.fromCode(friend_status);
    }

    /**
     * friendStatus must not be null, because its code is read directly.
     */
    public void setFriendStatus(FriendStatus friendStatus) {
        this.friend_status = friendStatus.mCode;
    }

    public int getFriendsCount() {
        return friends_count;
    }

    public int getFollowersCount() {
        return followers_count;
    }

    public int getCoinBalance() {
        return tf_coin_balance;
    }

    public void setCoinBalance(int balance) {
        this.tf_coin_balance = balance;
    }

    public int getGroupsCreatedCount() {
        return groups_created_count;
    }

    /**
     * Returns the value just assigned, so the call can be used inline.
     */
    public double setScore(double localScore) {
        return score = localScore;
    }

    public int getBadgesCount() {
        return badges_count;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public final List<Interest> getInterests() {
        return interests;
    }

    public boolean isObvoMexVip() {
        return is_obvomex_vip;
    }

    /**
     * VIP users get the subscription program name, or VIP when the controls are missing or the
     * name is blank, followed by " - " and the level; for example, Gold and 5 give "Gold - 5". All
     * other users get the text_user_level string resource formatted with the level.
     */
    public String getDisplayLevel() {
        String retVal = "";

        if (isObvoMexVip()) {
            // Requires AppSession to hold a client; only the returned controls are checked for
            // null.
            SubscriptionControlBean controls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
            String vipName = "VIP";
            if (controls != null && !StringUtils.isBlank(controls.getSubscription_program_name())) {
                vipName = controls.getSubscription_program_name();
            }
            retVal = vipName + " - " + getLevel();
        } else {
            retVal = AppDelegate.getInstance().getContext().getString(R.string.text_user_level,
                    getLevel());
        }

        return retVal;
    }

    /**
     * Copies only the id, admin, username and online fields. Every other field keeps its default,
     * so counts read 0 and getFriendStatus returns FriendStatusNone.
     */
    @Deprecated
    public static GuestUser from(Friend user) {
        GuestUser guestUser = new GuestUser();
        guestUser._id = user.getObjectId();
        guestUser.admin = user.getAdmin();
        guestUser.username = user.getUsername();
        guestUser.online = user.getOnline();
        return guestUser;
    }

    @Deprecated
    public static GuestUser from(User user) {
        GuestUser guestUser = new GuestUser();
        guestUser._id = user.getObjectId();
        guestUser.username = user.getUsername();
        return guestUser;
    }

    @Deprecated
    public static GuestUser from(Follower user) {
        GuestUser guestUser = new GuestUser();
        guestUser._id = user.getObjectId();
        guestUser.admin = user.getAdmin();
        guestUser.username = user.getUsername();
        guestUser.online = user.getOnline();
        return guestUser;
    }


    /**
     * Each constant carries the integer code that appears in friend_status, from 0 for none to 3
     * for friends.
     */
    public enum FriendStatus {
        FriendStatusNone(0),
        FriendStatusIFollow(1),
        FriendStatusTheyFollow(2),
        FriendStatusFriends(3);

        private int mCode;

        FriendStatus(int code) {
            mCode = code;
        }

        /**
         * Scans the four codes in order; any other value, such as 7, falls back to
         * FriendStatusNone rather than failing.
         */
        public static FriendStatus fromCode(int code) {
            FriendStatus status = FriendStatusNone;
            FriendStatus[] statuses = FriendStatus.values();
            for (FriendStatus s : statuses) {
                if (s.mCode == code) {
                    status = s;
                    break;
                }
            }
            return status;
        }
    }
}
