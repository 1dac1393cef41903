/*
 * Models a featured feed: its id, name, type, the colours and images of its theme, its access
 * rules and its age and gender limits. getUnlockType compares the access rules with the session's
 * main user to choose how the feed is locked. isRestrictedByAgeOrGender combines the age and
 * gender objects. getTheme_info copies the theme fields into a NewsFeedThemeInfo once and returns
 * the same object afterwards. PARSER builds one feed from JSON through Gson. PARSER_OF_ARRAY
 * builds a list of feeds from the "featured_feeds" array.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedFeeds extends Response {

	/**
	 * String values for item types. This class declares them but none of its methods reads them.
	 */
	public static final String ITEM_TYPE_TV = "tv";
	public static final String ITEM_TYPE_GAME = "game";
	public static final String ITEM_TYPE_MOVIE = "movie";
	public static final String ITEM_TYPE_COMIC = "comics";
	public static final String ITEM_TYPE_EVENT = "event";

	@Expose
	private int _id;
	@Expose
	private String name;
	@Expose
	private String header_theme_color;
	@Expose
	private String sub_header_text;
	@Expose
	private String background_image;
	@Expose
	private String card_shadow_color;
	@Expose
	private NewsFeedItemAccess access;
	@Expose
	private String logo_image;
	@Expose
	private String header_image;
	@Expose
	private String header_button_color;
	@Expose
	private String background_color;
	@Expose
	private String card_bg_color;
	@Expose
	private String card_text_color;
	@Expose
	private String card_link_color;
	@Expose
	private String card_abutton_color;
	@Expose
	private String card_dbutton_color;
	@Expose
	private String card_sub_text_color;
	/**
	 * Returned by getType, not by a getter named after the field.
	 */
	@Expose
	private String featured_feed_type;
	@Expose
	private int logo_title_toggle;
	@Expose
	private boolean toggle_hero_image;
	@Expose
	private GenderBean gender;
	@Expose
	private AgeBean age;

	public boolean isToggle_hero_image() {
		return toggle_hero_image;
	}

	public String getHeader_theme_color() {
		return header_theme_color;
	}

	public void setHeader_theme_color(String header_theme_color) {
		this.header_theme_color = header_theme_color;
	}

	public String getSub_header_text() {
		return sub_header_text;
	}

	public void setSub_header_text(String sub_header_text) {
		this.sub_header_text = sub_header_text;
	}

	public String getBackground_image() {
		return background_image;
	}

	public void setBackground_image(String background_image) {
		this.background_image = background_image;
	}

	public String getCard_shadow_color() {
		return card_shadow_color;
	}

	/**
	 * Gives the featured_feed_type field, not the name.
	 */
	public String getType() {
		return featured_feed_type;
	}

	public int get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getLogo_image() {
		return logo_image;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLogo_image(String logo_image) {
		this.logo_image = logo_image;
	}

	public String getHeader_image() {
		return header_image;
	}

	public String getHeader_button_color() {
		return header_button_color;
	}

	public String getBackground_color() {
		return background_color;
	}

	public String getCard_bg_color() {
		return card_bg_color;
	}

	public String getCard_text_color() {
		return card_text_color;
	}

	public String getCard_link_color() {
		return card_link_color;
	}

	public String getCard_abutton_color() {
		return card_abutton_color;
	}

	public String getCard_dbutton_color() {
		return card_dbutton_color;
	}

	public String getCard_sub_text_color() {
		return card_sub_text_color;
	}

	public NewsFeedItemAccess getAccess() {
		return access;
	}

	// 0 = open, 1 = coins, 2 = VIP, 3 = access level, 4 = coins or VIP
	public int getUnlockType() {
		// The checks run in order. If the user's level is in the access list, the result is 0.
		// Otherwise coin plus VIP access comes first, then coin only, then VIP only, and last the
		// access levels alone. Any branch whose condition the user already meets falls through to
		// 0.
		MainUser mainUser = AppSession.getInstance().getMainUser();
		if (this.getAccess() != null) {
			if (!this.getAccess().contains(mainUser.getLevel())) {
				if (this.getAccess().isCoinAccess()
						&& this.getAccess().isVipAccess()) {
					// In the combined case, the key is id, "_" and name, for example 42 and
					// "Promo" give "42_Promo". The result is 4 only if that key is not unlocked
					// and the user is not VIP.
					if (!mainUser.hasUnlockedContent(this.get_id() + "_"
							+ this.getName())) {
						if (!mainUser.isVipUser()) {
							return 4;
						}
					}
				} else if (this.getAccess().isCoinAccess()) {
					// The coin-only case looks up the bare id as the key, for example "42", and
					// not the id_name form used above.
					if (!mainUser.hasUnlockedContent(this.get_id() + "")) {
						return 1;
					}
				} else if (this.getAccess().isVipAccess()) {
					if (!mainUser.isVipUser()) {
						return 2;
					}
				} else {
					// With no coin or VIP access, the result is 3 only when at least one access
					// level is listed. An empty list leaves the feed open.
					if (this.getAccess().getAccessLevels().size() > 0) {
						return 3;
					}
				}
			}
		}

		return 0;
	}

	/**
	 * A missing age or gender object counts as no restriction. Either one alone is enough to
	 * return true.
	 */
	public boolean isRestrictedByAgeOrGender() {
		return (age != null && age.isRestrictedByage())
				|| (gender != null && gender.isRestrictedByGender());
	}

	private NewsFeedThemeInfo theme_info;

	/**
	 * Built on the first call and reused afterwards. Calls to setName, setLogo_image or the other
	 * setters after that do not reach the stored theme.
	 */
	public NewsFeedThemeInfo getTheme_info() {
		if (theme_info == null) {
			theme_info = new NewsFeedThemeInfo();
			theme_info.set_id(_id);
			theme_info.setName(name);
			theme_info.setBackground_color(background_color);
			theme_info.setCard_abutton_color(card_abutton_color);
			theme_info.setCard_bg_color(card_bg_color);
			theme_info.setCard_dbutton_color(card_dbutton_color);
			theme_info.setCard_link_color(card_link_color);
			theme_info.setCard_sub_text_color(card_sub_text_color);
			theme_info.setCard_text_color(card_text_color);
			theme_info.setHeader_button_color(header_button_color);
			theme_info.setHeader_image(header_image);
			theme_info.setLogo_image(logo_image);
			theme_info.setBackground_image(background_image);
			theme_info.setCard_shadow_color(card_shadow_color);
		}

		return theme_info;
	}

	public int getLogo_title_toggle() {
		return logo_title_toggle;
	}

	public void setLogo_title_toggle(int logo_title_toggle) {
		this.logo_title_toggle = logo_title_toggle;
	}

	public void setToggle_hero_image(boolean toggle_hero_image) {
		this.toggle_hero_image = toggle_hero_image;
	}

	public AgeBean getAge() {
		return age;
	}

	public GenderBean getGender() {
		return gender;
	}

	public static final APIParsingModule<FeaturedFeeds> PARSER = new APIParsingModule<FeaturedFeeds>() {
		@Override
		public FeaturedFeeds parse(final RequestType requestType,
				final JSONObject response, final RestError restError) {
			return parseGson(response, restError, FeaturedFeeds.class);
		}
	};

	public static final APIParsingModule<ResponseList<FeaturedFeeds>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<FeaturedFeeds>>() {
		@Override
		public ResponseList<FeaturedFeeds> parse(final RequestType requestType,
				final JSONObject response, final RestError restError) {
			// The RestError goes on the list even when it is null. On an error or a missing body,
			// the list is returned empty.
			final ResponseList<FeaturedFeeds> itemList = new ResponseList<FeaturedFeeds>();
			itemList.setRestError(restError);

			if (restError == null && response != null) {

				final JSONArray array = APIParsingModule.optJSONArray(response, "featured_feeds");
				for (int i = 0; i < array.length(); ++i) {
					final JSONObject jsonObject = array.optJSONObject(i);
					// Entries that are not JSON objects, for example a null or a number, are
					// skipped. So the list can be shorter than the array.
					if (jsonObject != null) {
						final FeaturedFeeds feed = FeaturedFeeds.PARSER.parse(
								requestType, jsonObject, restError);
						itemList.add(feed);
					}
				}

			}

			return itemList;
		}
	};
}
