/*
 * Describes one step of a challenge: its type, texts, target URL, position, images and browser
 * options. Most of these fields come from the response. completed and providedChallengeCode have
 * no @Expose annotation and are set only through their setters, so they hold state on the device,
 * such as whether the user finished the step and which code they entered.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

public class ChallengeStep {
	
	/**
	 * String values that the type field is compared against. The constants are declared here, but
	 * no method in this class reads them.
	 */
	public static final String CHALLENGE_TYPE_MULTIPLE_USE_CODE = "MultipleUseCode";
	public static final String CHALLENGE_TYPE_SINGLE_USE_CODE = "SingleUseCode";
	public static final String CHALLENGE_TYPE_SCAN = "Scan";
	public static final String CHALLENGE_TYPE_GEO_LOCATION = "Geolocation";
	public static final String CHALLENGE_TYPE_AUHMENTED_REALITY = "AugmentedReality";

	@Expose
	private int _id;
	@Expose
	private String type;
	@Expose
	private String title;
	@Expose
	private String caption;
	@Expose
	private String value;
	@Expose
	private String url;
	@Expose
	private String call_to_action;
	@Expose
	private int position;
	@Expose
	private boolean open_externally_on_ios;
	@Expose
	private boolean open_externally_on_android;
	@Expose
	private boolean use_restricted_internal_browser;
	@Expose
	private String ar_cta_wording;
	/**
	 * Nested object whose image member carries the original image URL.
	 */
	@Expose
	private ChallengeStepImages images;
	
	/**
	 * Starts false and changes only through setCompleted.
	 */
	private boolean completed;
	private String providedChallengeCode;

	

	public String getAr_cta_wording() {
		return ar_cta_wording;
	}

	public int getId() {
		return _id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getCaption() {
		return caption;
	}

	public String getValue() {
		return value;
	}

	public String getUrl() {
		return url;
	}

	public String getCallToAction() {
		return call_to_action;
	}

	public int getPosition() {
		return position;
	}

	public boolean isOpenExternallyOnIos() {
		return open_externally_on_ios;
	}

	public boolean isOpenExternallyOnAndroid() {
		return open_externally_on_android;
	}

	public boolean useRestrictedInternalBrowser() {
		return use_restricted_internal_browser;
	}

	public ChallengeStepImages getImages() {
		return images;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public String getProvidedChallengeCode() {
		return providedChallengeCode;
	}

	public void setProvidedChallengeCode(String providedChallengeCode) {
		this.providedChallengeCode = providedChallengeCode;
	}

}
