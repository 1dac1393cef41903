package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * Holds subscription display strings: program name, icons, overlay title, overlay description and
 * avp_description. Unlike the other models here, it does not extend Response.
 */
public class SubscriptionControlBean {
	private String subscription_program_name;
	private String subscription_icon;
	private String subscription_small_icon;
	private String subscription_overlay_title;
	private String subscription_overlay_description;
	private String avp_description;
	public String getSubscription_program_name() {
		return subscription_program_name;
	}
	public String getSubscription_icon() {
		return subscription_icon;
	}
	public String getSubscription_small_icon() {
		return subscription_small_icon;
	}
	public String getSubscription_overlay_title() {
		return subscription_overlay_title;
	}
	public String getSubscription_overlay_description() {
		return subscription_overlay_description;
	}
	public String getAvp_description() {
		return avp_description;
	}
	/**
	 * avp_description is the only field with a setter.
	 */
	public void setAvp_description(String avp_description) {
		this.avp_description = avp_description;
	}

}
