/*
 * A supporter level with an id, a name and a position number, filled by Gson from its exposed
 * fields.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

public class ClientSupporterLevel {

	@Expose
	private int id;
	@Expose
	private String name;
	@Expose
	private int position;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}
}
