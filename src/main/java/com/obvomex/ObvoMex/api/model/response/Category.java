/*
 * Response model for a category that also implements Checkable, so list UIs can track selection on
 * the item itself. PARSER maps a single object through parseGson, while PARSER_OF_ARRAY reads a
 * list held under the wrap_array key. The checked flag is local UI state and is not one of the
 * mapped fields.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.widget.Checkable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.List;

import org.json.JSONObject;

public class Category extends Response implements Checkable {
	public static final APIParsingModule<Category> PARSER = new APIParsingModule<Category>() {
		@Override
		public final Category parse(RequestType requestType, JSONObject response, RestError error) {
			return parseGson(response, error, Category.class);
		}
	};

	public static final APIParsingModule<ResponseList<Category>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Category>>() {
		@Override
		public final ResponseList<Category> parse(RequestType requestType, JSONObject response, RestError error) {
			// The list is returned even on error, empty and carrying the error.
			ResponseList<Category> itemList = new ResponseList<>();
			itemList.setRestError(error);
			if (null == error && null != response) {
				// A plain Gson instance ignores @Expose and matches fields by name, and the reply
				// must look like {"wrap_array":[{...},{...}]}.
				CategoryList wrapArray = new Gson().fromJson(response.toString(), CategoryList.class);
				if (null != wrapArray && null != wrapArray.items) {
					itemList.addAll(wrapArray.items);
				}
			}
			return itemList;
		}
	};
	@Expose
	private String _id;
	@Expose
	private String name;
	@Expose
	private List<Community> communities;
	/**
	 * Not exposed, so it starts false on every mapped item.
	 */
	private boolean checked;

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		this.checked = !this.checked;
	}

	public String getId() {
		return _id;
	}

	public void setId(String s) {
		_id = s;
	}

	public String getName() {
		return name;
	}

	public void setName(String s) {
		name = s;
	}

	public List<Community> getCommunities() {
		return communities;
	}

	public void setCommunities(List<Community> communities) {
		this.communities = communities;
	}

	public String getIconUrl() {
		// The icon URL is derived from the id, not read from the reply.
		return String.format(Constants.S3_PUBLIC_FORMAT_ASSETS_URL_PNG, _id);
	}

	private static class CategoryList {
		@SerializedName("wrap_array")
		List<Category> items;
	}

}
