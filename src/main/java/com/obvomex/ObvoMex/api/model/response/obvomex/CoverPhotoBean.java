/*
 * Models one gallery image with its URLs in several sizes, caption, cover flag, id and theme, all
 * filled from the response. It also holds likes, a comment count and a discussion id. These have
 * no @Expose annotation and are set through setters. isLikedBy searches the likes to tell whether
 * a given user liked the image.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.ArrayList;
import java.util.List;

public class CoverPhotoBean extends Response {
	@Expose
	private String thumbnail_url;
	@Expose
	private String image_caption;
	@Expose
	private String original_url;
	@Expose
	private String large_url;
	@Expose
	private boolean cover_image;
	@Expose
	private long _id;
	@Expose
	private GalleryDetailTheme theme;

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public String getImage_caption() {
		return image_caption;
	}

	public String getOriginal_url() {
		return original_url;
	}

	public String getLarge_url() {
		return large_url;
	}

	public boolean isCover_image() {
		return cover_image;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	private String aftyDiscussionId;
	private List<Like> likes;

	private int totalComments;

	public String getAftyDiscussionId() {
		return aftyDiscussionId;
	}

	public void setAftyDiscussionId(String aftyDiscussionId) {
		this.aftyDiscussionId = aftyDiscussionId;
	}

	/**
	 * Creates and stores an empty list on first call, so callers can add to it directly.
	 */
	public List<Like> getLikes() {
		if (likes == null) {
			likes = new ArrayList<Like>();
		}
		return likes;
	}

	public void setLikes(List<Like> likes) {
		this.likes = likes;
	}

	public int getTotalComments() {
		return totalComments;
	}

	public void setTotalComments(int totalComments) {
		this.totalComments = totalComments;
	}

	/**
	 * Reads the field directly instead of calling getLikes, so checking never creates the list.
	 * With no likes it returns false. The first like whose creator matches userId returns true.
	 */
	public boolean isLikedBy(final String userId) {
		if (likes != null) {
			for (Like l : likes) {
				if (l.getCreatedBy().equals(userId)) {
					return true;
				}
			}
		}

		return false;
	}

	public GalleryDetailTheme getTheme() {
		return theme;
	}

	public void setTheme(GalleryDetailTheme theme) {
		this.theme = theme;
	}

}
