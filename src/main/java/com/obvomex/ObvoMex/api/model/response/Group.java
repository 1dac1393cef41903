/*
 * Represents a discussion group that can be built from JSON by Gson, from a local DAO row, or as a
 * wrapper around a Promotion. When a Promotion is attached, the name, id, thumbnail, content URL
 * and summary getters read it instead of the group fields, and isPublic reports true. PARSER
 * passes three keys through putWrappedStringAsObject before parseGson maps the object.
 * PARSER_OF_ARRAY runs PARSER on each wrap_array entry. The promotion and the read flag are not
 * @Expose and are set only on the client object.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group extends BaseGroup implements com.obvomex.ObvoMex.api.model.Readable {
    public Group() {
    }

    /**
     * Copies the promotion id into _id as well, so code that reads the field directly instead of
     * calling getId still sees the promotion id.
     */
    public Group(Promotion promotion) {

        this.promotion = promotion;
        this._id = promotion._id;
    }

    public boolean isPromotion() {
        return this.promotion != null;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    @Override
    public String getName() {
        return isPromotion() ? promotion.title : super.getName();
    }

    @Override
    public String getId() {
        return isPromotion() ? promotion._id : super.getId();
    }

    @Override
    public String getImgThumbUrl() {
        return isPromotion() ? promotion.getImgUrl() : super.getImgThumbUrl();
    }

    /**
     * Creates an empty list on the first call when Gson left likes null, so callers can add to it
     * without a null check and later calls return the same list.
     */
    public List<Like> getLikes() {
        if (likes == null) {
            likes = new ArrayList<Like>();
        }
        return likes;
    }

    public static final APIParsingModule<ResponseList<Group>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Group>>() {
        @Override
        public final ResponseList<Group> parse(RequestType type, JSONObject json, RestError error) {
            ResponseList<Group> itemList = new ResponseList<Group>();
            itemList.setRestError(error);
            if (error == null && null != json) {
                JSONArray array = APIParsingModule.optJSONArray(json, "wrap_array");
                // Entries are not checked before parsing, unlike the Directmessage list parser:
                // PARSER is called once per array index and each result is added.
                for (int i = 0; i < array.length(); i++) {
                    itemList.add(PARSER.parse(type, array.optJSONObject(i), error));
                }
            }
            return itemList;
        }
    };

    public static final APIParsingModule<Group> PARSER = new APIParsingModule<Group>() {
        @Override
        public final Group parse(RequestType type, JSONObject json, RestError error) {
            // These three calls must come before parseGson, which then maps the same json object
            // into a Group.
            putWrappedStringAsObject(json, "created_by");
            putWrappedStringAsObject(json, "last_message");
            putWrappedStringAsObject(json, "tags");
            return parseGson(json, error, Group.class);
        }
    };

    public Group(String _id, String name, String created_by) {
        super(_id, name, created_by);
    }

    /**
     * Lets the caller set visibility; the three-argument form leaves _public false.
     */
    public Group(String _id, String name, String created_by, boolean _public) {
        super(_id, name, created_by);
        this._public = _public;
    }

    @Expose
    protected String community;

    @Expose
    protected int __v;
    @Expose
    protected String _create_date;
    @Expose
    protected double activity;
    @Expose
    protected boolean curated;
    @Expose
    protected double diversity;
    @Expose
    protected boolean featured;
    @Expose
    protected boolean flagged;
    @Expose
    protected int member_count;
    @Expose
    protected int messages_count;
    /**
     * The JSON key public is a Java keyword, so the field is named _public and mapped back to that
     * key by SerializedName.
     */
    @Expose
    @SerializedName("public")
    protected boolean _public;
    @Expose
    protected double recency;
    @Expose
    protected double score;
    @Expose
    protected String content_url;
    @Expose
    protected String content_summary;
    @Expose
    private List<Like> likes;
    @Expose
    protected List<Tag> tags = new ArrayList<Tag>();
    @Expose
    protected Message last_message;
    private Promotion promotion;
    private boolean has_read;

    public String getCommunity() {
        return community;
    }

    public final int get__v() {
        return __v;
    }

    public final Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public final double getActivity() {
        return activity;
    }

    public final boolean isCurated() {
        return curated;
    }

    public final double getDiversity() {
        return diversity;
    }

    public final boolean isFeatured() {
        return featured;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final int getMemberCount() {
        return member_count;
    }

    public final int getMessagesCount() {
        return messages_count;
    }

    public final boolean isPublic() {
        // A promotion always counts as public, whatever _public holds.
        return isPromotion() ? true : _public;
    }

    public final double getRecency() {
        return recency;
    }

    public final double getScore() {
        return score;
    }

    public final String getContentUrl() {
        return isPromotion() ? promotion.url : content_url;
    }

    public final String getContentSummary() {
        return isPromotion() ? promotion.summary : content_summary;
    }

    public final List<Tag> getTags() {
        return tags;
    }

    public final Message getLastMessage() {
        return last_message;
    }

    @Override
    public void markRead() {
        has_read = true;
    }

    @Override
    public boolean hasRead() {
        return has_read;
    }


    /**
     * Unlike the DiscussionGroup overload, this uses getCreatedByUser without a null check, so the
     * DAO must have a creator. _create_date takes the toString text of the DAO date, and
     * getCreateDate later re-parses that text.
     */
    public static Group fromDao(UserDiscussionGroup dg) {
        Group g = new Group();
        g._create_date = dg.getCreatedDate().toString();
        g._public = dg.getIsPublic();
        g._id = dg.getObjectId();
        g.name = dg.getName();
        GuestUser u = new GuestUser();
        u.username = dg.getCreatedByUser().getUsername();
        u._id = dg.getCreatedByUser().getObjectId();
        g.created_by = u;
        return g;
    }

    public static Group fromDao(DiscussionGroup dg) {
        Group g = new Group();
        g._create_date = dg.getCreatedDate().toString();
        g._public = dg.getIsPublic();
        g._id = dg.getObjectId();
        g.name = dg.getName();
        GuestUser u = new GuestUser();
        // With no creator the group still gets a GuestUser, with a null username and id, so
        // created_by is never null on this path.
        if (dg.getCreatedByUser() != null) {
            u.username = dg.getCreatedByUser().getUsername();
            u._id = dg.getCreatedByUser().getObjectId();
        }
        g.created_by = u;
        return g;
    }


    /**
     * Checks the raw content_url rather than getContentUrl, so a promotion URL is ignored; any
     * content_url containing youtube or youtu.be returns true.
     */
    public boolean hasVideoLink() {
        return !TextUtils.isEmpty(this.content_url) && (this.content_url.contains("youtube") || this.content_url.contains("youtu.be"));
    }


    /**
     * Joins the tag display names with single spaces; for example, tags A, B and C give "A B C".
     * Null or empty tags give an empty string.
     */
    public String getDisplayTags() {
        String returnString = "";
        List<Tag> tags = this.getTags();
        if (tags != null && !tags.isEmpty()) {
            Tag firstTag = tags.get(0);
            StringBuilder sb = new StringBuilder(firstTag.getDisplayName());

            for (int i = 1; i < tags.size(); i++) {
                sb.append(" ").append(tags.get(i).getDisplayName());
            }

            returnString = sb.toString();
        }

        return returnString;
    }
}
