/*
 * Response model for application settings: PARSER maps a JSON reply onto it through parseGson, and
 * the two getters expose whether ads are enabled and the support group id.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class AppSettings extends Response {
	public static final APIParsingModule<AppSettings> PARSER = new APIParsingModule<AppSettings>() {
		@Override
		public final AppSettings parse(RequestType requestType, JSONObject response, RestError error) {
			return parseGson(response, error, AppSettings.class);
		}
	};
	@Expose
	private boolean iad_enabled;
	@Expose
	private String support_group_id;

	public final boolean isIadEnabled() {
		return iad_enabled;
	}

	public final String getSupportGroupId() {
		return support_group_id;
	}
}
