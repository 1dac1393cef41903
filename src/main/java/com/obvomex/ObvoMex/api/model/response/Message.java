/*
 * Models a message posted in a group and deserializes it from JSON. PARSER first rewrites the raw
 * JSON in place, wrapping the group reference or its nested fields along with the author and swag,
 * and parseGson then builds the object. PARSER_OF_ARRAY applies PARSER to each element of a
 * wrap_array body. Date fields are kept as strings and converted through ConversionHelper on each
 * getter call, so every call parses again.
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

public class Message extends BaseMessage {

	/**
	 * Body response format for all requests which use wrap_array
	 */
	public static final APIParsingModule<ResponseList<Message>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Message>>() {

		@Override
		public final ResponseList<Message> parse(RequestType requestType, JSONObject rawData,
				RestError error) {
			ResponseList<Message> result = new ResponseList<Message>();
			// The result carries the error even when it stays empty, so callers detect failure
			// through isSuccess rather than through an empty list.
			result.setRestError(error);

			if (error == null && rawData != null) {
				final JSONArray rawItems = APIParsingModule.optJSONArray(rawData, "wrap_array");
				for (int i = 0; i < rawItems.length(); i++) {
					// PARSER is declared further down, but it is read only when parse runs, and by
					// then class initialization has assigned it.
					result.add(PARSER.parse(requestType, rawItems.optJSONObject(i), error));
				}
			}
			return result;
		}
	};

	@Expose
	private int __v;

	@Expose
	private String _create_date;

	@Expose
	private GuestUser created_by;

	@Expose
	private boolean flagged;

	@Expose
	private String flagged_date;

	@Expose
	private boolean highlighted;

	@Expose
	private boolean pinned;

	@Expose
	private boolean removed;

	/**
	 * Comments, likes and mentions are kept as untyped elements, and each starts as an empty list.
	 */
	@Expose
	private List<Object> comments = new ArrayList<Object>();

	@Expose
	private List<Object> likes = new ArrayList<Object>();

	@Expose
	private List<Object> mentions = new ArrayList<Object>();

	@Expose
	private Group group;

	@Expose
	private SwagContent swag;

	@Expose
	private String photo_url;

	public final int get__v() {
		return __v;
	}

	public final Date getCreateDate() {
		// Parsed from the raw string on each call, so repeated calls build new Date objects.
		return ConversionHelper.parseAffinityDate(_create_date);
	}

	public final List<Object> getComments() {
		return comments;
	}

	public final GuestUser getCreatedBy() {
		return created_by;
	}

	public final boolean isFlagged() {
		return flagged;
	}

	public final Date getFlagged_date() {
		return ConversionHelper.parseAffinityDate(flagged_date);
	}

	public final Group getGroup() {
		return group;
	}

	public final boolean isHighlighted() {
		return highlighted;
	}

	public final List<Object> getLikes() {
		return likes;
	}

	public final List<Object> getMentions() {
		return mentions;
	}

	public final boolean isPinned() {
		return pinned;
	}

	public final boolean isRemoved() {
		return removed;
	}

	public final SwagContent getSwag() {
		return swag;
	}

	public final String getPhotoUrl() {
		return photo_url;
	}

	/**
	 * Message deserializer
	 */
	public static final APIParsingModule<Message> PARSER = new APIParsingModule<Message>() {

		public final Message parse(RequestType requestType, JSONObject rawData, RestError error) {
			// The JSON is rewritten only on success. parseGson is still called with the error and
			// the untouched data otherwise.
			if (error == null && rawData != null) {

				final Object rawGroup = rawData.opt("group");
				// group may arrive either as an embedded object, whose own reference fields are
				// wrapped, or as a bare string, which is wrapped itself.
				if (rawGroup instanceof JSONObject) {
					putWrappedStringAsObject((JSONObject) rawGroup, "last_message");
					putWrappedStringAsObject((JSONObject) rawGroup, "created_by");
					putWrappedStringAsObject((JSONObject) rawGroup, "tags");
				} else if (rawGroup instanceof String) {
					putWrappedStringAsObject(rawData, "group");
				}

				putWrappedStringAsObject(rawData, "created_by");

				putWrappedStringAsObject(rawData, "swag");
			}
			return parseGson(rawData, error, Message.class);
		}
	};
}
