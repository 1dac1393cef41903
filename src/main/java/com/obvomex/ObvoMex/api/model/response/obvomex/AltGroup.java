/*
 * Models a group record from the API with its id, name, alt id, message count and likes. Two
 * static parsers build it from JSON. PARSER hands one JSON object to the shared Gson helper.
 * PARSER_OF_ARRAY reads the "wrap_array" array and runs each element through PARSER, collecting
 * the results into a ResponseList that also carries the request's RestError.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AltGroup extends Response {

	@Expose
	private String _id;
	@Expose
	private String name;
	@Expose
	private String alt_id;
	@Expose
	private int messages_count;
	@Expose
	private List<Like> likes;

	public String getId() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getAltId() {
		return alt_id;
	}

	/**
	 * Creates and stores an empty list on first call, so callers never get null and can add likes
	 * to the returned list.
	 */
	public List<Like> getLikes() {
		if (likes == null) {
			likes = new ArrayList<Like>();
		}
		return likes;
	}

	public int getMessagesCount() {
		return messages_count;
	}

	public static final APIParsingModule<AltGroup> PARSER = new APIParsingModule<AltGroup>() {
		@Override
		public AltGroup parse(final RequestType requestType, final JSONObject response,
				final RestError restError) {
			return parseGson(response, restError, AltGroup.class);
		}
	};

	public static final APIParsingModule<ResponseList<AltGroup>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<AltGroup>>() {
		@Override
		public ResponseList<AltGroup> parse(final RequestType requestType,
				final JSONObject response, final RestError restError) {
			
			if (response != null) {
				Log.i("TEST", response.toString());
			}

			// The error goes on the list even when it is null, so callers can check one object for
			// both the items and the outcome.
			final ResponseList<AltGroup> itemList = new ResponseList<AltGroup>();
			itemList.setRestError(restError);
			// On an error or a missing body, the list is returned empty, with only the error set.
			if (restError == null && response != null) {
				final JSONArray array = APIParsingModule.optJSONArray(response, "wrap_array");

				for (int i = 0; i < array.length(); ++i) {
					final AltGroup contentMember = AltGroup.PARSER.parse(
							requestType, array.optJSONObject(i), restError);
					itemList.add(contentMember);
				}

			}

			return itemList;
		}
	};
}
