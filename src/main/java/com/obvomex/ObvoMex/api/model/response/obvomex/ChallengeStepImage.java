/*
 * Holds the original URL of an image attached to a challenge step.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

public class ChallengeStepImage {

	@Expose
	private String original_url;
	
	public String getOriginalUrl(){
		return original_url;
	}
	
	

}
