/*
 * Carries a discussion group both as a database row, through UserDiscussionGroupDao, and between
 * Android components as a Parcelable wrapped in a Bundle. Identity is the server objectId, and
 * equals and hashCode use nothing else. The parcel form carries every stored field except the
 * local id, and neither form keeps createdByUser or lastMessage, which are set only in memory.
 */
package com.obvomex.ObvoMex.dao;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.model.response.Group;

import java.util.Date;

public class UserDiscussionGroup implements Parcelable {
    /**
     * Used as the Bundle key in both toBundle and formBundle, so writer and reader agree on it.
     */
    private static final String TAG = UserDiscussionGroup.class.getSimpleName();

    private Long id;
    private String objectId;
    private String name;
    private String createdBy;
    private Date lastMessageDate;
    private Date createdDate;
    private int memberCount;
    private int messagesCount;
    private boolean isCurated;
    private boolean isFeatured;
    private double score;
    private boolean isPublic;

    private User createdByUser;
    private DiscussionMessage lastMessage;

    public UserDiscussionGroup() {
    }

    public UserDiscussionGroup(Long id) {
        this.id = id;
    }

    public UserDiscussionGroup(Long id, String objectId, String name, String createdBy, Date lastMessageDate,
                               Date createdDate, int memberCount, int messagesCount, boolean isCurated,
                               boolean isFeatured, double score, boolean isPublic) {
        this.id = id;
        this.objectId = objectId;
        this.name = name;
        this.createdBy = createdBy;
        this.lastMessageDate = lastMessageDate;
        this.createdDate = createdDate;
        this.memberCount = memberCount;
        this.messagesCount = messagesCount;
        this.isCurated = isCurated;
        this.isFeatured = isFeatured;
        this.score = score;
        this.isPublic = isPublic;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public boolean getIsCurated() {
        return isCurated;
    }

    public void setIsCurated(boolean isCurated) {
        this.isCurated = isCurated;
    }

    public boolean getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public boolean getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * Returns the cached User; the first call without one builds a User holding only createdBy as
     * its objectId. The cache is not refreshed, so a later setCreatedBy does not change a user
     * already returned.
     */
    public User getCreatedByUser() {
        if (createdByUser == null) {
            createdByUser = new User();
            createdByUser.setObjectId(createdBy);
        }
        return createdByUser;
    }

    public void setCreatedByUser(User createdByUser) {
        this.createdByUser = createdByUser;
    }

    public DiscussionMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(DiscussionMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Unlike User.getPhotoThumbUrl, this puts the bare objectId into the format string with no
     * _thumb suffix.
     */
    public String getPhotoThumbUrl() {
        return String.format(Constants.S3_PUBLIC_FORMAT_URL, objectId);
    }

    /**
     * Builds a Group from only four fields: objectId, name, createdBy and isPublic.
     */
    public Group getSimpleGroup() {
        return new Group(objectId, name, createdBy, isPublic);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserDiscussionGroup that = (UserDiscussionGroup) o;

        // Two groups are equal when their objectIds match or are both null; name, counts and the
        // local id are ignored.
        return objectId != null ? objectId.equals(that.objectId) : that.objectId == null;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: objectId alone, with 0 for a null one.
        return objectId != null ? objectId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the private Parcel constructor
        // exactly, since a parcel carries no field names.
        dest.writeString(objectId);
        dest.writeString(name);
        dest.writeString(createdBy);
        // Dates go through Java serialization, which also carries a null date.
        dest.writeSerializable(lastMessageDate);
        dest.writeSerializable(createdDate);
        dest.writeInt(memberCount);
        dest.writeInt(messagesCount);
        // Booleans are written as 1 or 0 and read back as true for any non-zero int.
        dest.writeInt(isCurated ? 1 : 0);
        dest.writeInt(isFeatured ? 1 : 0);
        dest.writeDouble(score);
        dest.writeInt(isPublic ? 1 : 0);
    }

    private UserDiscussionGroup(Parcel in) {
        // Reads the values in the same order writeToParcel wrote them; id, createdByUser and
        // lastMessage stay null.
        objectId = in.readString();
        name = in.readString();
        createdBy = in.readString();
        lastMessageDate = (Date) in.readSerializable();
        createdDate = (Date) in.readSerializable();
        memberCount = in.readInt();
        messagesCount = in.readInt();
        isCurated = in.readInt() != 0;
        isFeatured = in.readInt() != 0;
        score = in.readDouble();
        isPublic = in.readInt() != 0;
    }

    public static final Parcelable.Creator<UserDiscussionGroup> CREATOR = new Parcelable.Creator<UserDiscussionGroup>() {
        public UserDiscussionGroup createFromParcel(Parcel in) {
            return new UserDiscussionGroup(in);
        }

        public UserDiscussionGroup[] newArray(int size) {
            return new UserDiscussionGroup[size];
        }
    };

    /**
     * Wraps this group in a new Bundle under the TAG key, ready to pass to another component.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(TAG, this);
        return bundle;
    }

    public static UserDiscussionGroup formBundle(Bundle bundle) {
        // Returns whatever Parcelable is stored under TAG, or null when the key is absent.
        return bundle.getParcelable(TAG);
    }
}
