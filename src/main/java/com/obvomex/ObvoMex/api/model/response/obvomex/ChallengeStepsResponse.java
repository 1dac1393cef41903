/*
 * Response holding the ordered list of challenge steps for a challenge. It is built from JSON by
 * the Gson-based PARSER.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONObject;

public class ChallengeStepsResponse extends Response {

	@Expose
	private List<ChallengeStep> challenge_steps;

	/**
	 * Returns the list as parsed. It can be null when the response has no challenge_steps key.
	 */
	public List<ChallengeStep> getChallengeSteps() {
		return challenge_steps;
	}

	/**
	 * Passes the whole JSON body and the RestError on to the shared parseGson helper.
	 */
	public static final APIParsingModule<ChallengeStepsResponse> PARSER = new APIParsingModule<ChallengeStepsResponse>() {
		@Override
		public ChallengeStepsResponse parse(final RequestType requestType,
				final JSONObject response, final RestError restError) {
			return parseGson(response, restError, ChallengeStepsResponse.class);
		}
	};

}
