/*
 * A response object carrying an organization's id and name, both fields marked @Expose for Gson.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

public class Organization {

	@Expose
	private String _id;
	@Expose
	private String name;

	public String getId() {
		return _id;
	}

	public String getName() {
		return name;
	}
}
