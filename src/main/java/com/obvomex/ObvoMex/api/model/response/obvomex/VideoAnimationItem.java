/*
 * Carries one video animation entry, holding a name, an id, a video name and an enabled flag. Gson
 * fills the fields from JSON keys of the same names, and the setters can override them afterwards.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

public class VideoAnimationItem extends Response {

	@Expose
	private String name;

	@Expose
	private boolean video_enabled;

	/**
	 * The id is an int read from the "_id" key. It is exposed as getId and set_id.
	 */
	@Expose
	private int _id;

	@Expose
	private String video_name;

	public String getName() {
		return name;
	}

	/**
	 * It is false unless the payload or setVideo_enabled sets it.
	 */
	public boolean isVideo_enabled() {
		return video_enabled;
	}

	public int getId() {
		return _id;
	}

	public String getVideo_name() {
		return video_name;
	}


	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}

	public void setVideo_enabled(boolean video_enabled) {
		this.video_enabled = video_enabled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
}
