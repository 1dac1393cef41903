/*
 * Holds one direct message between two users as a flat record: ids, usernames and badge fields of
 * sender and recipient sit in plain strings, and User objects with an optional Badge are built
 * from them on first request and cached. It is Parcelable so a message can travel in a Bundle, and
 * copyFrom overwrites an instance with the same field set the parcel carries. Equality rests on
 * objectId alone, and getOwner picks a participant by comparing the sender with conversationId.
 */
package com.obvomex.ObvoMex.dao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Date;

public class DirectMessage implements Parcelable {
    /**
     * Used as the Bundle key by both toBundle and formBundle, so the two always agree on it.
     */
    private static final String TAG = DirectMessage.class.getSimpleName();

    /**
     * Neither parcelled nor copied by copyFrom, so a message rebuilt from a Bundle has a null id.
     */
    private Long id;

    /**
     * Sole basis of equals and hashCode; it must be non-null before either is called.
     */
    private String objectId;

    private String conversationId;

    private Date createdDate;

    private String text;

    private String photoUrl;

    private boolean hasRead;

    private String createdById;

    private String createdByUsername;

    private String createdByBadgeId;

    private String createdByBadgeSku;

    private String recipientId;

    private String recipientUsername;

    private String recipientBadgeId;

    private String recipientBadgeSku;

    /**
     * Like id, left out of the parcel and copyFrom, so it reads false after a parcel round trip.
     */
    private boolean deleted;

    /**
     * In-memory image only, never parcelled or copied, yet hasPhoto counts a non-null bitmap as a
     * photo even without photoUrl.
     */
    private Bitmap bitmap;

    /**
     * Filled lazily by getCreatedByUser; copyFrom resets it and recipientUser to null so both are
     * rebuilt from the new fields.
     */
    private User createdByUser;

    private User recipientUser;

    public DirectMessage() {
    }

    public DirectMessage(Long id) {
        this.id = id;
    }

    /**
     * Parameter order differs from field order (createdDate and conversationId before objectId,
     * usernames last), so positional callers must follow this signature exactly.
     */
    public DirectMessage(Long id, Date createdDate, String conversationId, String objectId, String text,
                         String photoUrl, boolean hasRead, boolean deleted, String createdById,
                         String createdByBadgeId, String createdByBadgeSku, String recipientId,
                         String recipientBadgeId, String recipientBadgeSku, String createdByUsername,
                         String recipientUsername) {
        this.id = id;
        this.createdDate = createdDate;
        this.conversationId = conversationId;
        this.objectId = objectId;
        this.text = text;
        this.photoUrl = photoUrl;
        this.hasRead = hasRead;
        this.deleted = deleted;
        this.createdById = createdById;
        this.createdByBadgeId = createdByBadgeId;
        this.createdByBadgeSku = createdByBadgeSku;
        this.recipientId = recipientId;
        this.recipientBadgeId = recipientBadgeId;
        this.recipientBadgeSku = recipientBadgeSku;
        this.createdByUsername = createdByUsername;
        this.recipientUsername = recipientUsername;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatedByBadgeId() {
        return createdByBadgeId;
    }

    public void setCreatedByBadgeId(String createdByBadgeId) {
        this.createdByBadgeId = createdByBadgeId;
    }

    public String getCreatedByBadgeSku() {
        return createdByBadgeSku;
    }

    public void setCreatedByBadgeSku(String createdByBadgeSku) {
        this.createdByBadgeSku = createdByBadgeSku;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientBadgeId() {
        return recipientBadgeId;
    }

    public void setRecipientBadgeId(String recipientBadgeId) {
        this.recipientBadgeId = recipientBadgeId;
    }

    public String getRecipientBadgeSku() {
        return recipientBadgeSku;
    }

    public void setRecipientBadgeSku(String recipientBadgeSku) {
        this.recipientBadgeSku = recipientBadgeSku;
    }

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public void setCreatedByUsername(String createdByUsername) {
        this.createdByUsername = createdByUsername;
    }

    public String getRecipientUsername() {
        return recipientUsername;
    }

    public void setRecipientUsername(String recipientUsername) {
        this.recipientUsername = recipientUsername;
    }

    public String getPhotoThumbUrl() {
        // Requires a non-null photoUrl; every ".jpg" gains a "_thumb" suffix, so "p/a.jpg" becomes
        // "p/a_thumb.jpg", and a URL without ".jpg" comes back unchanged.
        return photoUrl.replace(".jpg", "_thumb.jpg");
    }

    public boolean hasPhoto() {
        // && binds tighter than ||, so this reads as (URL non-empty and not the text "null" in any
        // case) or bitmap set; photoUrl "NULL" with no bitmap gives false, an empty URL with a
        // bitmap gives true.
        return !TextUtils.isEmpty(photoUrl) && !photoUrl.equalsIgnoreCase("null") || bitmap != null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap photoBitmap) {
        bitmap = photoBitmap;
    }

    /**
     * Filled by both YouTube getters; each one recomputes both fields whenever the text yields a
     * video id.
     */
    private String youtubePreview;

    public String getYoutubePreview() {
        // When no video id is found, neither field changes and the method returns whatever was
        // stored earlier, null if nothing was.
        String youtubeVideoId = StringUtils.tryFetchYoutube(text);
        if (youtubeVideoId != null) {
            youtubePreview = String.format("http://img.youtube.com/vi/%s/mqdefault.jpg", youtubeVideoId);
            youtubeLink = String.format("https://www.youtube.com/watch?v=%s", youtubeVideoId);
        }

        return youtubePreview;
    }

    private String youtubeLink;

    public String getYoutubeLink() {
        String youtubeVideoId = StringUtils.tryFetchYoutube(text);
        if (youtubeVideoId != null) {
            youtubePreview = String.format("http://img.youtube.com/vi/%s/mqdefault.jpg", youtubeVideoId);
            youtubeLink = String.format("https://www.youtube.com/watch?v=%s", youtubeVideoId);
        }

        return youtubeLink;
    }

    public User getCreatedByUser() {
        // Built once from the flat creator fields; the Badge is attached only when
        // createdByBadgeId is non-null, and its SKU may still be null.
        if (createdByUser == null) {
            createdByUser = new User();
            createdByUser.setObjectId(createdById);
            createdByUser.setUsername(createdByUsername);
            if (createdByBadgeId != null) {
                Badge badge = new Badge();
                badge.setObjectId(createdByBadgeId);
                badge.setSku(createdByBadgeSku);
                createdByUser.setBadge(badge);
            }
        }
        return createdByUser;
    }

    public User getRecipientUser() {
        if (recipientUser == null) {
            recipientUser = new User();
            recipientUser.setObjectId(recipientId);
            recipientUser.setUsername(recipientUsername);
            if (recipientBadgeId != null) {
                Badge badge = new Badge();
                badge.setObjectId(recipientBadgeId);
                badge.setSku(recipientBadgeSku);
                recipientUser.setBadge(badge);
            }
        }

        return recipientUser;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match rather than instanceof, so a subclass instance never equals a
        // DirectMessage.
        if (o == null || getClass() != o.getClass()) return false;

        DirectMessage that = (DirectMessage) o;

        // Only objectId counts: two messages with different local ids or text but the same
        // objectId are equal, matching hashCode below.
        if (!objectId.equals(that.objectId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return objectId.hashCode();
    }

    public User getOwner() {
        User owner = getCreatedByUser();
        // A creator whose object id is "u1" with conversationId "u1" yields the creator, and any
        // other conversationId yields the recipient; the creator's object id must be non-null or
        // this call throws.
        if (!owner.getObjectId().equals(conversationId)) {
            owner = getRecipientUser();
        }

        return owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the private Parcel constructor; a new
        // field goes at the same position in both.
        dest.writeString(objectId);
        dest.writeString(conversationId);
        dest.writeSerializable(createdDate);
        dest.writeString(text);
        dest.writeString(photoUrl);
        // Written as 1 or 0 and read back with any non-zero value meaning true.
        dest.writeInt(hasRead ? 1 : 0);
        dest.writeString(createdById);
        dest.writeString(createdByUsername);
        dest.writeString(createdByBadgeId);
        dest.writeString(createdByBadgeSku);
        dest.writeString(recipientId);
        dest.writeString(recipientUsername);
        dest.writeString(recipientBadgeId);
        dest.writeString(recipientBadgeSku);
    }

    public static final Parcelable.Creator<DirectMessage> CREATOR = new Parcelable.Creator<DirectMessage>() {
        public DirectMessage createFromParcel(Parcel in) {
            return new DirectMessage(in);
        }

        public DirectMessage[] newArray(int size) {
            return new DirectMessage[size];
        }
    };

    /**
     * Reads in writeToParcel's order; id, deleted, bitmap and the cached users keep their
     * defaults.
     */
    private DirectMessage(Parcel in) {
        objectId = in.readString();
        conversationId = in.readString();
        createdDate = (Date) in.readSerializable();
        text = in.readString();
        photoUrl = in.readString();
        hasRead = in.readInt() != 0;
        createdById = in.readString();
        createdByUsername = in.readString();
        createdByBadgeId = in.readString();
        createdByBadgeSku = in.readString();
        recipientId = in.readString();
        recipientUsername = in.readString();
        recipientBadgeId = in.readString();
        recipientBadgeSku = in.readString();
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(TAG, this);
        return bundle;
    }

    public static DirectMessage formBundle(Bundle savedInstanceState) {
        // Returns null when the bundle holds nothing under TAG; the bundle itself must be
        // non-null.
        return savedInstanceState.getParcelable(TAG);
    }

    /**
     * Copies exactly the parcelled fields: id, deleted, bitmap and the YouTube fields keep their
     * current values, and both cached Users are cleared so they follow the copied fields.
     */
    public void copyFrom(DirectMessage directMessage) {
        this.objectId = directMessage.objectId;
        this.conversationId = directMessage.conversationId;
        this.createdDate = directMessage.createdDate;
        this.text = directMessage.text;
        this.photoUrl = directMessage.photoUrl;
        this.hasRead = directMessage.hasRead;
        this.createdById = directMessage.createdById;
        this.createdByUsername = directMessage.createdByUsername;
        this.createdByBadgeId = directMessage.createdByBadgeId;
        this.createdByBadgeSku = directMessage.createdByBadgeSku;
        this.recipientId = directMessage.recipientId;
        this.recipientUsername = directMessage.recipientUsername;
        this.recipientBadgeId = directMessage.recipientBadgeId;
        this.recipientBadgeSku = directMessage.recipientBadgeSku;
        this.createdByUser = null;
        this.recipientUser = null;
    }
}
