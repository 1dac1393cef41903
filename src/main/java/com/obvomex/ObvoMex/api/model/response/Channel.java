/*
 * Response model for a channel and its groups, with two parsers. PARSER_OF_LIST reads the page
 * info and the channels array, then hands each entry to PARSER. PARSER first rewrites, in place,
 * the created_by, last_message and tags values of each entry in the groups array, turning bare
 * string ids into {"_id": ...} objects, and only then runs parseGson so those values map onto
 * object types.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel extends Response {
	public static final APIParsingModule<ResponseList<Channel>> PARSER_OF_LIST = new APIParsingModule<ResponseList<com.obvomex.ObvoMex.api.model.response.Channel>>() {
		@Override
		public final ResponseList<com.obvomex.ObvoMex.api.model.response.Channel> parse(RequestType requestType,
				JSONObject response, RestError error) {

			ResponseList<Channel> itemList = new ResponseList<>();
			itemList.setRestError(error);
			// On error or a null response, the list stays empty and no page info is set.
			if (null == error && null != response) {
				itemList.setPageInfo(parsePageInfo(response));
				// A missing channels key yields an empty array, so the loop does not run.
				JSONArray jArray = optJSONArray(response, KEY_CHANNELS);
				for (int i = 0; i < jArray.length(); i++) {
					itemList.add(PARSER.parse(requestType, jArray.optJSONObject(i), error));
				}
			}

			return itemList;
		}
	};

	public static final APIParsingModule<Channel> PARSER = new APIParsingModule<Channel>() {
		@Override
		public final Channel parse(RequestType requestType, JSONObject response, RestError error) {
			if (null != response) {
				JSONArray jArray = response.optJSONArray(KEY_GROUPS);
				if (null != jArray && jArray.length() > 0) {
					JSONObject jGroup;
					for (int i = 0; i < jArray.length(); i++) {
						// A non-object entry gives null here, which putWrappedStringAsObject
						// ignores.
						jGroup = jArray.optJSONObject(i);

						// For example, "created_by":"u1" becomes "created_by":{"_id":"u1"}, and
						// "tags":["a","b"] becomes [{"_id":"a"},{"_id":"b"}].
						putWrappedStringAsObject(jGroup, "created_by");
						putWrappedStringAsObject(jGroup, "last_message");
						putWrappedStringAsObject(jGroup, "tags");
					}
				}
			}
			// Runs after the rewrite because the mapping reads the modified response object.
			return parseGson(response, error, Channel.class);
		}
	};
	@Expose
	private boolean active;
	@Expose
	private int __v;
	@Expose
	private String _create_date;
	@Expose
	private String _id;
	@Expose
	private GuestUser curated_by;
	/**
	 * Starts as an empty list, so a channel is left with an empty list rather than null if the
	 * mapping does not set it.
	 */
	@Expose
	private List<Group> groups = new ArrayList<Group>();
	@Expose
	private boolean featured;
	@Expose
	private String group_added_date;
	@Expose
	private String group_sort;
	@Expose
	private String name;

	public final int get__v() {
		return __v;
	}

	public final Date getCreateDate() {
		return ConversionHelper.parseAffinityDate(_create_date);
	}

	public final String getId() {
		return _id;
	}

	public final boolean isActive() {
		return active;
	}

	public final GuestUser getCuratedBy() {
		return curated_by;
	}

	public final List<Group> getGroups() {
		return groups;
	}

	public final boolean isFeatured() {
		return featured;
	}

	public final Date getGroupAddedDate() {
		return ConversionHelper.parseAffinityDate(group_added_date);
	}

	public final String getGroupSort() {
		return group_sort;
	}

	public final String getName() {
		return name;
	}

}
