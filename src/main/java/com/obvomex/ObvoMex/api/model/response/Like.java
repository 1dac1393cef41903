/*
 * Holds a like's id and creator id, filled by Gson through the @Expose fields or set directly
 * through the two-argument constructor.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

public class Like extends Response {
	
	@Expose
	private String _id;

	@Expose
	private String created_by;

	public String getId() {
		return this._id;
	}

	public String getCreatedBy() {
		return created_by;
	}

	public void setCreatedBy(String id) {
		this.created_by = id;
	}

	public Like() {}
	
	public Like(String id, String createdById) {
		this._id = id;
		this.created_by = createdById;
	}
}
