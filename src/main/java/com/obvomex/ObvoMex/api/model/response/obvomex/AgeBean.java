/*
 * Holds a minimum and maximum age as strings and reports whether either one sets a positive age
 * limit.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

public class AgeBean {

	@Expose
	private String min_age, max_age;

	public boolean isRestrictedByage() {
		int min = 0, max = 0;
		try {
			min = Integer.valueOf(min_age);
		} catch (Exception e) {

		}
		try {
			max = Integer.valueOf(max_age);
		} catch (Exception e) {

		}

		// A value that is null or not a number counts as 0, so min "18" with max null gives true.
		return min > 0 || max > 0;
	}

}
