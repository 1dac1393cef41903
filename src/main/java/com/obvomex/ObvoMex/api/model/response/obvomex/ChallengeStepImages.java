/*
 * Wraps the single image object of a challenge step.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

public class ChallengeStepImages {
	@Expose
	private ChallengeStepImage image;

	public ChallengeStepImage getImage() {
		return image;
	}
	
}
