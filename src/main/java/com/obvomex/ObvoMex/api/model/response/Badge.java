/*
 * Response model for a badge, built either by JSON mapping or from a database record through
 * fromDao.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.Constants;

public class Badge extends Response {

	@Expose
	String _id;
	@Expose
	String id;
	@Expose
	String category;
	@Expose
	String sku;
	@Expose
	int type;
	@Expose
	int status;

	public final String getId() {
		// The server may send either id or _id. id wins when it is present, and fromDao fills only
		// id.
		return null == id ? _id : id;
	}

	public final String getCategory() {
		return category;
	}

	public final String getSku() {
		return sku;
	}

	public final int getStatus() {
		return status;
	}

	public final int getType() {
		return type;
	}

	public String getImageThumbUrl() {
		// The sku is the only value placed into the format string.
		return String.format(Constants.S3_PUBLIC_FORMAT_SWAG_THUMB_URL, sku);
	}

	public static Badge fromDao(com.obvomex.ObvoMex.dao.Badge dbBadge) {
		Badge badge = new Badge();
		badge.id = dbBadge.getObjectId();
		badge.sku = dbBadge.getSku();
		badge.category = dbBadge.getCategory();
		badge.type = dbBadge.getType();
		badge.status = dbBadge.getStatus();
		return badge;
	}
}
