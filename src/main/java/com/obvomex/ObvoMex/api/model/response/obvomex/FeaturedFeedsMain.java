/*
 * Response for the featured feeds screen: a list of feeds, one main feed, and text and style
 * values for the featured section. Everything is filled from JSON by the Gson-based PARSER. The
 * main feed is a FeaturedFeeds object like the list entries, so it offers the same unlock and
 * restriction checks. hide_main_feed is a separate flag that goes with it.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONObject;

public class FeaturedFeedsMain extends Response {

	@Expose
	private List<FeaturedFeeds> featured_feeds;
	@Expose
	private String ft_title;
	@Expose
	private String ft_box_fill;
	@Expose
	private String ft_box_border;
	@Expose
	private String ft_font;
	@Expose
	private boolean ft_apply_texture;
	/**
	 * Sent as its own value. main_feed can still be filled while this flag is true.
	 */
	@Expose
	private boolean hide_main_feed;
	@Expose
	private FeaturedFeeds main_feed;

	public boolean isHide_main_feed() {
		return hide_main_feed;
	}

	public List<FeaturedFeeds> getFeatured_feeds() {
		return featured_feeds;
	}

	public String getFt_title() {
		return ft_title;
	}

	public String getFt_box_fill() {
		return ft_box_fill;
	}

	public String getFt_box_border() {
		return ft_box_border;
	}

	public String getFt_font() {
		return ft_font;
	}

	/**
	 * A boolean getter that uses the "get" prefix, unlike isHide_main_feed.
	 */
	public boolean getFt_apply_texture() {
		return ft_apply_texture;
	}

	public void setFeatured_feeds(List<FeaturedFeeds> featured_feeds) {
		this.featured_feeds = featured_feeds;
	}

	public FeaturedFeeds getMain_feed() {
		return main_feed;
	}

	public void setMain_feed(FeaturedFeeds main_feed) {
		this.main_feed = main_feed;
	}

	/**
	 * Passes the whole JSON body and the RestError on to the shared parseGson helper.
	 */
	public static final APIParsingModule<FeaturedFeedsMain> PARSER = new APIParsingModule<FeaturedFeedsMain>() {
		@Override
		public FeaturedFeedsMain parse(final RequestType requestType,
				final JSONObject response, final RestError restError) {
			return parseGson(response, restError, FeaturedFeedsMain.class);
		}
	};

}
