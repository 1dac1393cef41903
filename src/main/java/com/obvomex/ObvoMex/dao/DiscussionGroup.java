/*
 * Holds one discussion group's fields in memory and moves it between Android components as a
 * Parcelable, optionally wrapped in a Bundle under the class's simple name. Photo URLs are built
 * from objectId through Constants.S3_PUBLIC_FORMAT_URL. The creator is exposed as a User built
 * lazily from createdById and createdByUsername. The parcel carries the scalar, string and date
 * fields in a fixed order that writeToParcel and the private Parcel constructor must share. id,
 * createdByUser and lastDiscussionMessage are not written, so a group read back from a parcel has
 * them null until they are set again.
 */
package com.obvomex.ObvoMex.dao;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obvomex.ObvoMex.Constants;

import java.util.Date;

public class DiscussionGroup implements Parcelable {

    /**
     * Bundle key used by both toBundle and formBundle, so the two agree as long as the class name
     * stays the same.
     */
    private static final String TAG = DiscussionGroup.class.getSimpleName();

    /**
     * Boxed so a group can have a null id; it is neither parcelled nor compared by deepEquals.
     */
    private Long id;
	private String objectId;
    private String name;
    private String contentUrl;
    private String contentSummary;

    private String createdById;
    private String createdByUsername;

    private boolean flagged;
    private boolean curated;

    private int messagesCount;
    private double activity;
    private double recency;
    private double score;
    private int memberCount;

    private boolean featured;
    private boolean isPublic;

    private Date lastMessageDate;
    private Date createdDate;
    
    private String lastMessage;
    private double diversity;
    
    /**
     * Cache filled on the first call to getCreatedByUser; not parcelled.
     */
    private User createdByUser;
	/**
	 * Set through the setLastMessage(DiscussionMessage) overload, separately from the lastMessage
	 * text field.
	 */
	private DiscussionMessage lastDiscussionMessage;

    public DiscussionGroup() {
    }

    public DiscussionGroup(Long id) {
        this.id = id;
    }

    /**
     * Argument order differs from the field declarations: createdByUsername comes last, after
     * diversity, so positional callers must follow this signature rather than the field list.
     */
    public DiscussionGroup(Long id, String objectId, String name, String contentUrl, String contentSummary,
            String createdById, boolean flagged, boolean curated, int messagesCount, double activity, double recency,
            double score, int memberCount, boolean featured, boolean isPublic, Date lastMessageDate, Date createdDate,
            String lastMessage, double diversity, String createdByUsername) {
        this.id = id;
        this.objectId = objectId;
        this.name = name;
        this.contentUrl = contentUrl;
        this.contentSummary = contentSummary;
        this.createdById = createdById;
        this.flagged = flagged;
        this.curated = curated;
        this.messagesCount = messagesCount;
        this.activity = activity;
        this.recency = recency;
        this.score = score;
        this.memberCount = memberCount;
        this.featured = featured;
        this.isPublic = isPublic;
        this.lastMessageDate = lastMessageDate;
        this.createdDate = createdDate;
        this.lastMessage = lastMessage;
        this.diversity = diversity;
        this.createdByUsername = createdByUsername;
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

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentSummary() {
        return contentSummary;
    }

    public void setContentSummary(String contentSummary) {
        this.contentSummary = contentSummary;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public boolean getFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean getCurated() {
        return curated;
    }

    public void setCurated(boolean curated) {
        this.curated = curated;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public double getActivity() {
        return activity;
    }

    public void setActivity(double activity) {
        this.activity = activity;
    }

    public double getRecency() {
        return recency;
    }

    public void setRecency(double recency) {
        this.recency = recency;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean getFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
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

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
    
    public double getDiversity() {
        return diversity;
    }
    
    public void setDiversity(double diversity) {
        this.diversity = diversity;
    }

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public void setCreatedByUsername(String createdByUsername) {
        this.createdByUsername = createdByUsername;
    }

    public boolean hasVideoLink() {
        // Uses a case-sensitive substring search, so a contentUrl containing "youtu.be" gives true
        // while one spelling "YouTube" with capitals does not; a null or empty contentUrl gives
        // false before contains is reached.
        return !TextUtils.isEmpty(contentUrl) && (contentUrl.contains("youtube") || contentUrl.contains("youtu.be"));
    }

    public String getPhotoFullUrl() {
        // Formats the constant with objectId plus a _full suffix, so objectId "abc" is passed as
        // "abc_full"; a null objectId is passed as "null_full".
        return String.format(Constants.S3_PUBLIC_FORMAT_URL, objectId + "_full");
    }

    public String getPhotoThumbUrl() {
        // Uses the bare objectId, giving the same string as getPhotoUrl.
        return String.format(Constants.S3_PUBLIC_FORMAT_URL, objectId);
    }

    public String getPhotoUrl() {
        return String.format(Constants.S3_PUBLIC_FORMAT_URL, objectId);
    }

    /**
     * Shares a name with setLastMessage(String), but this overload stores into
     * lastDiscussionMessage and leaves the lastMessage text untouched.
     */
    public void setLastMessage(DiscussionMessage lastMessage) {
		lastDiscussionMessage = lastMessage;
	}
    
	public DiscussionMessage getLastDiscussionMessage() {
		return lastDiscussionMessage;
	}
    
    public User getCreatedByUser() {
        // Built once and cached, so later changes to createdById or createdByUsername do not reach
        // a User already returned.
        if (createdByUser == null) {
            createdByUser = new User();
            createdByUser.setObjectId(createdById);
            createdByUser.setUsername(createdByUsername);
        }
        return createdByUser;
    }
    
	public boolean deepEquals(DiscussionGroup obj2) {
		// Compares every field except id and createdByUsername, with two nulls counted as equal
		// and a null against a non-null as different.
		if (this == obj2){
			return true;
    	}
    	if (obj2 == null){
    		return false;
    	}
    	// doubleToLongBits compares exact bit patterns, so NaN matches NaN, but 0.0 and -0.0 count
    	// as different.
    	if (Double.doubleToLongBits(activity) != Double
    			.doubleToLongBits(obj2.activity)){
    		return false;
    	}
    	if (contentSummary == null) {
    		if (obj2.contentSummary != null){
    			return false;
    		}
    	} else if (!contentSummary.equals(obj2.contentSummary)){
    		return false;
    	}
    	if (contentUrl == null) {
    		if (obj2.contentUrl != null){
    			return false;
    		}
    	} else if (!contentUrl.equals(obj2.contentUrl)){
    		return false;
    	}
    	if (createdById == null) {
    		if (obj2.createdById != null){
    			return false;
    		}
    	} else if (!createdById.equals(obj2.createdById)){
    		return false;
    	}
    	// This check relies on User.equals, and createdByUser is only set once getCreatedByUser
    	// has run, so the outcome depends on whether each side has called that getter.
    	if (createdByUser == null) {
    		if (obj2.createdByUser != null){
    			return false;
    		}
    	} else if (!createdByUser.equals(obj2.createdByUser)){
    		return false;
    	}
    	if (createdDate == null) {
    		if (obj2.createdDate != null){
    			return false;
    		}
    	} else if (!createdDate.equals(obj2.createdDate)){
    		return false;
    	}
    	if (curated != obj2.curated){
    		return false;
    	}
    	if (Double.doubleToLongBits(diversity) != Double
    			.doubleToLongBits(obj2.diversity)){
    		return false;
    	}
    	if (featured != obj2.featured){
    		return false;
    	}
    	if (flagged != obj2.flagged){
    		return false;
    	}
    	if (isPublic != obj2.isPublic){
    		return false;
    	}
    	if (lastDiscussionMessage == null) {
    		if (obj2.lastDiscussionMessage != null){
    			return false;
    		}
    	} else if (!lastDiscussionMessage.equals(obj2.lastDiscussionMessage)){
    		return false;
    	}
    	if (lastMessage == null) {
    		if (obj2.lastMessage != null){
    			return false;
    		}
    	} else if (!lastMessage.equals(obj2.lastMessage)){
    		return false;
    	}
    	if (lastMessageDate == null) {
    		if (obj2.lastMessageDate != null){
    			return false;
    		}
    	} else if (!lastMessageDate.equals(obj2.lastMessageDate)){
    		return false;
    	}
    	if (memberCount != obj2.memberCount){
    		return false;
    	}
    	if (messagesCount != obj2.messagesCount){
    		return false;
    	}
    	if (name == null) {
    		if (obj2.name != null){
    			return false;
    		}
    	} else if (!name.equals(obj2.name)){
    		return false;
    	}
    	if (objectId == null) {
    		if (obj2.objectId != null){
    			return false;
    		}
    	} else if (!objectId.equals(obj2.objectId)){
    		return false;
    	}
    	if (Double.doubleToLongBits(recency) != Double
    			.doubleToLongBits(obj2.recency)){
    		return false;
    	}
    	if (Double.doubleToLongBits(score) != Double
    			.doubleToLongBits(obj2.score)){
    		return false;
    	}
    	return true;
	}
    

    /* implement Parcelable */

    @Override
    public int describeContents() {
        // 0 declares that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor below; each value must
        // be read back in the same sequence and type, or every later field reads shifted data.
        dest.writeString(objectId);
        dest.writeString(name);
        dest.writeString(contentUrl);
        dest.writeString(contentSummary);
        dest.writeString(createdById);
        dest.writeString(createdByUsername);
        // Booleans travel as the ints 1 or 0, which the reader turns back with == 1.
        dest.writeInt(flagged ? 1 : 0);
        dest.writeInt(curated ? 1 : 0);
        dest.writeInt(messagesCount);
        dest.writeDouble(activity);
        dest.writeDouble(recency);
        dest.writeDouble(score);
        dest.writeInt(memberCount);
        dest.writeInt(featured ? 1 : 0);
        dest.writeInt(isPublic ? 1 : 0);
        // Dates go through Java serialization, which also carries null, so an unset date reads
        // back as null.
        dest.writeSerializable(lastMessageDate);
        dest.writeSerializable(createdDate);
        dest.writeString(lastMessage);
        dest.writeDouble(diversity);
    }

    /**
     * Mirrors writeToParcel read for read; fields that were not written keep their Java defaults.
     */
    private DiscussionGroup(Parcel in) {
        objectId = in.readString();
        name = in.readString();
        contentUrl = in.readString();
        contentSummary = in.readString();
        createdById = in.readString();
        createdByUsername = in.readString();
        flagged = in.readInt() == 1 ? true : false;
        curated = in.readInt() == 1 ? true : false;
        messagesCount = in.readInt();
        activity = in.readDouble();
        recency = in.readDouble();
        score = in.readDouble();
        memberCount = in.readInt();
        featured = in.readInt() == 1 ? true : false;
        isPublic = in.readInt() == 1 ? true : false;
        lastMessageDate = (Date) in.readSerializable();
        createdDate = (Date) in.readSerializable();
        lastMessage = in.readString();
        diversity = in.readDouble();
    }

    /**
     * Required by the Parcelable contract: Android calls createFromParcel when unmarshalling a
     * group and newArray when building a typed array for several.
     */
    public static final Creator<DiscussionGroup> CREATOR = new Creator<DiscussionGroup>() {
        public DiscussionGroup createFromParcel(Parcel in) {
            return new DiscussionGroup(in);
        }

        public DiscussionGroup[] newArray(int size) {
            return new DiscussionGroup[size];
        }
    };

    /* implement static methods for loading/unloading data into Bundle */
    public Bundle toBundle() {
        // Wraps this group in a fresh Bundle keyed by TAG; formBundle reverses it.
        Bundle bundle = new Bundle();
        bundle.putParcelable(TAG, this);
        return bundle;
    }

    public static DiscussionGroup formBundle(Bundle object) {
        // Returns null when the Bundle has no entry under TAG; a null Bundle makes this throw
        // NullPointerException.
        return (DiscussionGroup) object.getParcelable(TAG);
    }

}
