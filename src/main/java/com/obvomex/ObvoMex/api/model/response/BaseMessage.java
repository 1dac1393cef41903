/*
 * Response model that carries a message's id and text, with no parser of its own.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

public class BaseMessage extends Response {
	@Expose
	protected String _id;
	@Expose
	protected String text;

	public final String getId() {
		return _id;
	}

	public final String getText() {
		return text;
	}
}
