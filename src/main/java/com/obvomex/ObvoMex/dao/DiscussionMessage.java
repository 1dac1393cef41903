/*
 * Holds one discussion message as a plain bean that can cross Android component boundaries as a
 * Parcel, or inside a Bundle under the TAG key. Equality and hashing rest on objectId alone, while
 * compareTo orders messages by createdDate. Some values are derived from the stored fields and
 * cached: getCreatedByUser assembles a User (and Badge) from the flat creator fields, and the
 * YouTube getters extract a video id from text. copyFrom clears these caches so they are rebuilt
 * from the copied values. The bitmap, bitmapPhoto and removal flag live only in memory and are
 * neither parcelled nor copied.
 */
package com.obvomex.ObvoMex.dao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Date;

public class DiscussionMessage implements Parcelable, Comparable<DiscussionMessage> {
	/**
	 * Key under which toBundle stores the parcelled message and formBundle looks it up.
	 */
	public static final String TAG = DiscussionMessage.class.getSimpleName();
	
	private Long id;
	private String objectId;
	private String text;
    /**
     * Cached URLs filled by getYoutubePreview and getYoutubeLink from the video id found in text;
     * copyFrom resets them to null.
     */
    private String youtubePreview;
    private String youtubeLink;
	private String groupId;
	private Date createdDate;
	private boolean hasRead;
	private String createdById;
	private String createdByUsername;
	private String createdByBadgeId;
	private String createdByBadgeSku;
	private boolean liked;
	private int likesCount;
	private boolean isOwned;
	private String likesJson;
	private String photoUrl;
	private String isVerified;
	/**
	 * Image held in memory only; hasPhoto counts it as a photo even when photoUrl is null.
	 */
	private Bitmap bitmap;
	private String bitmapPhoto;
    /**
     * Read and written only through setRemoveLastOccuranceIfExists and doRemoveLastOccurance; like
     * bitmap, it is not parcelled or copied.
     */
    private boolean doRemoveLastOccurance;
	
	/**
	 * Built lazily by getCreatedByUser and reused until copyFrom clears it.
	 */
	private User createdByUser;

    /**
     * Rebuilds messages from parcels through the private Parcel constructor, which must read
     * fields in exactly the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<DiscussionMessage> CREATOR = new Parcelable.Creator<DiscussionMessage>() {
        @Override
        public DiscussionMessage createFromParcel(Parcel in) {
            return new DiscussionMessage(in);
        }

        @Override
        public DiscussionMessage[] newArray(int size) {
            return new DiscussionMessage[size];
        }
    };

	public DiscussionMessage() {
	}

	public DiscussionMessage(Long id) {
		this.id = id;
	}

	/**
	 * Sets every stored field except the image, YouTube and creator-user caches, which start null.
	 * Note that createdByUsername comes near the end of the parameter list, not right after
	 * createdById.
	 */
	public DiscussionMessage(Long id, String objectId, String text, String groupId, Date createdDate,
			boolean hasRead, String createdById, String createdByBadgeId, String createdByBadgeSku,
			boolean liked, int likesCount, boolean isOwned, String likesJson, String photoUrl,
			String createdByUsername, String isVerified) {
		this.id = id;
		this.objectId = objectId;
		this.text = text;
		this.groupId = groupId;
		this.createdDate = createdDate;
		this.hasRead = hasRead;
		this.createdById = createdById;
		this.createdByBadgeId = createdByBadgeId;
		this.createdByBadgeSku = createdByBadgeSku;
		this.liked = liked;
		this.likesCount = likesCount;
		this.isOwned = isOwned;
		this.likesJson = likesJson;
		this.photoUrl = photoUrl;
		this.createdByUsername = createdByUsername;
		this.isVerified = isVerified;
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public boolean getHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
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

	public boolean getLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	public boolean getIsOwned() {
		return isOwned;
	}

	public void setIsOwned(boolean isOwned) {
		this.isOwned = isOwned;
	}

	public String getLikesJson() {
		return likesJson;
	}

	public void setLikesJson(String likesJson) {
		this.likesJson = likesJson;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getCreatedByUsername() {
		return createdByUsername;
	}

	public void setCreatedByUsername(String createdByUsername) {
		this.createdByUsername = createdByUsername;
	}

	public String getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(String isVerified) {
		this.isVerified = isVerified;
	}

	/**
	 * Inserts _thumb before each .jpg in photoUrl, so 'p/abc.jpg' becomes 'p/abc_thumb.jpg', and a
	 * URL without .jpg comes back unchanged. photoUrl must be non-null here, and hasPhoto can be
	 * true from a bitmap alone, so check photoUrl itself before calling.
	 */
	public String getPhotoThumbUrl() {
		return photoUrl.replace(".jpg", "_thumb" + ".jpg");
	}
	
	public boolean hasPhoto() {
	    return photoUrl != null || bitmap != null;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public String getBitmapPhoto() {
		return this.bitmapPhoto;
	}
	
	public void setBitmapPhoto(String photo) {
		this.bitmapPhoto = photo;
	}

    /**
     * Two different instances are equal only when this.objectId is non-null and equals the
     * other's. A message without an objectId therefore equals nothing but itself, not even a copy
     * with identical fields.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (null == object || getClass() != object.getClass())
            return false;
        DiscussionMessage commentObj = (DiscussionMessage) object;

        if (this.objectId == null || !(this.objectId.equals(commentObj.objectId)))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: it uses objectId's hash when present and otherwise the identity hash,
        // just as equals falls back to identity. Because the hash follows objectId, do not change
        // objectId while the message is in a HashSet or serves as a HashMap key.
        return this.objectId != null ? this.objectId.hashCode() : System.identityHashCode(this);
    }

    /**
     * Parses text on every call and rewrites both cached URLs when an id is found, which keeps
     * this getter and getYoutubeLink in step. When no id is found the fields are left as they
     * were, so the result is the last cached value or null.
     */
    public String getYoutubePreview() {
        String youtubeVideoId = StringUtils.tryFetchYoutube(this.text);
        if (youtubeVideoId != null) {
            this.youtubePreview = String.format("http://img.youtube.com/vi/%s/mqdefault.jpg", youtubeVideoId);
            this.youtubeLink = String.format("https://www.youtube.com/watch?v=%s", youtubeVideoId);
        }
        return this.youtubePreview;
    }

    public String getYoutubeLink() {
        String youtubeVideoId = StringUtils.tryFetchYoutube(this.text);
        if (youtubeVideoId != null) {
            this.youtubePreview = String.format("http://img.youtube.com/vi/%s/mqdefault.jpg", youtubeVideoId);
            this.youtubeLink = String.format("https://www.youtube.com/watch?v=%s", youtubeVideoId);
        }
        return this.youtubeLink;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in a fixed order that the Parcel constructor reads back in the same order. id
	 * goes last through writeValue so that a null Long survives. bitmap, bitmapPhoto, the YouTube
	 * caches, createdByUser and the removal flag are not written.
	 */
	@Override
	public void writeToParcel(Parcel destination, int flags) {
		destination.writeString(objectId);
		destination.writeString(text);
		destination.writeString(groupId);
		destination.writeSerializable(createdDate);
		destination.writeInt(hasRead ? 1 : 0);
		destination.writeString(createdById);
		destination.writeString(createdByUsername);
		destination.writeString(createdByBadgeId);
		destination.writeString(createdByBadgeSku);
		destination.writeInt(liked ? 1 : 0);
		destination.writeInt(likesCount);
		destination.writeInt(isOwned ? 1 : 0);
		destination.writeString(likesJson);
		destination.writeString(photoUrl);
		destination.writeString(isVerified);
		destination.writeValue(id);
	}

	private DiscussionMessage(Parcel in) {
		objectId = in.readString();
		text = in.readString();
		groupId = in.readString();
		// Read as Serializable to match writeSerializable; a null createdDate comes back as null.
		createdDate = (Date)in.readSerializable();
		hasRead = in.readInt() != 0;
		createdById = in.readString();
		createdByUsername = in.readString();
		createdByBadgeId = in.readString();
		createdByBadgeSku = in.readString();
		liked = in.readInt() != 0;
		likesCount = in.readInt();
		isOwned = in.readInt() != 0;
		likesJson = in.readString();
		photoUrl = in.readString();
		isVerified = in.readString();
		// readValue with the Long class loader restores either the boxed id or null, mirroring
		// writeValue.
		id = (Long) in.readValue(Long.class.getClassLoader());
	}

	/**
	 * Assembles the creator once from createdById, createdByUsername and isVerified, and adds a
	 * Badge only when createdByBadgeId is non-null. The result is cached, so later setter changes
	 * to those fields do not reach it; copyFrom is the only method here that clears the cache.
	 */
	public User getCreatedByUser() {
		if (createdByUser == null) {
			createdByUser = new User();
			createdByUser.setObjectId(createdById);
			createdByUser.setUsername(createdByUsername);
			createdByUser.setIsVerified(isVerified);
			if (createdByBadgeId != null) {
				Badge badge = new Badge();
				badge.setObjectId(createdByBadgeId);
				badge.setSku(createdByBadgeSku);
				createdByUser.setBadge(badge);
			}
		}
		return createdByUser;
	}

	/**
	 * Parcels this message into a new Bundle under TAG; formBundle reads it back.
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(TAG, this);
		return bundle;
	}
	
    public static DiscussionMessage formBundle(Bundle args) {
        // Returns null when args holds nothing under TAG.
        return args.getParcelable(TAG);
    }

	/**
	 * Copies every stored field from the other message, then drops the cached creator and YouTube
	 * URLs so they are rebuilt from the copied values on next access. bitmap, bitmapPhoto and the
	 * removal flag keep this instance's own values.
	 */
	public void copyFrom(DiscussionMessage discussionMessage) {
		this.objectId = discussionMessage.objectId;
		this.id = discussionMessage.getId();
		this.text = discussionMessage.text;
		this.groupId = discussionMessage.groupId;
		this.createdDate = discussionMessage.createdDate;
		this.hasRead = discussionMessage.hasRead;
		this.createdById = discussionMessage.createdById;
		this.createdByUsername = discussionMessage.createdByUsername;
		this.createdByBadgeId = discussionMessage.createdByBadgeId;
		this.createdByBadgeSku = discussionMessage.createdByBadgeSku;
		this.liked = discussionMessage.liked;
		this.likesCount = discussionMessage.likesCount;
		this.isOwned = discussionMessage.isOwned;
		this.likesJson = discussionMessage.likesJson;
		this.photoUrl = discussionMessage.photoUrl;
		this.isVerified = discussionMessage.isVerified;
		this.createdByUser = null;
		this.youtubePreview = null;
		this.youtubeLink = null;

	}

	@Override
	public int compareTo(DiscussionMessage another) {
		// Orders by createdDate ascending, so sorting puts the oldest message first. Both messages
		// need a non-null createdDate; otherwise this line throws NullPointerException.
		return createdDate.compareTo(another.createdDate);
	}

    public void setRemoveLastOccuranceIfExists(boolean doRemoveLastOccurance) {
        this.doRemoveLastOccurance = doRemoveLastOccurance;
    }

    public boolean doRemoveLastOccurance() {
        return doRemoveLastOccurance;
    }
}
