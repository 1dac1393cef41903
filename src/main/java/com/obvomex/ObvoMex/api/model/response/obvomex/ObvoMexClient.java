/*
 * Holds the client configuration record returned by the API. Under Gson's default field naming,
 * each @Expose field is filled from the JSON key with the same name, and the getters and setters
 * pass those values to the rest of the app. PARSER is the entry point: it takes the nested
 * "client" object out of a response and hands it, with this class as the target type, to
 * parseGson. The no-argument constructor creates referral_program before any field is read. Keys
 * missing from the payload leave booleans false, numbers zero and the other object references
 * null.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.HomeScreenBean;

import java.util.List;

import org.json.JSONObject;

public class ObvoMexClient extends Response {

	/**
	 * Fields keep their snake_case names because each name is the JSON key it is read from.
	 * Renaming a field without a naming annotation would stop it being filled, and no error would
	 * show.
	 */
	@Expose
	private String coins_icon_large;

	@Expose
	private String fan_wall_message;

	@Expose
	private String fan_wall_icon;

	/**
	 * This nested object stays null when the payload has no coin_earned key, so callers of
	 * getCoin_earned must handle null.
	 */
	@Expose
	private CoinEarnedBean coin_earned;

	/**
	 * A flag missing from the payload stays false, so every toggle here defaults to off.
	 */
	@Expose
	private boolean fan_wall_toggle;

	@Expose
	private boolean scrolling_header_toggle;

	/**
	 * It is read and written through getCoins_icon and setCoins_icon, whose names drop the _small
	 * suffix.
	 */
	@Expose
	private String coins_icon_small;

	@Expose
	private boolean hide_other_apps_section;
	
	@Expose
	private boolean hamburger_menu;

	@Expose
	private boolean is_loyalty_available;

	@Expose
	private boolean is_audio_available;
	
	@Expose
	private boolean video_metadata_overlay;
	
	@Expose
	private boolean avp_enabled;

	@Expose
	private boolean is_mobile_concierge_available;

	@Expose
	private String coins_name;

	/**
	 * This and home_screen are left null when their keys are absent, unlike referral_program,
	 * which the constructor pre-fills.
	 */
	@Expose
	private SubscriptionControlBean subscription_controls;
	
	@Expose
	private HomeScreenBean home_screen;
	
	@Expose
	private String profile_image;
	
	@Expose
	private String profile_background_image;

	@Expose
	private String login_button_color;
	
	@Expose
	private String user_password_reset;
	
	@Expose
	private String reg_button_color;
	
	@Expose
	private String itunes_store_link;
	
	@Expose
	private String android_market_link;
	
	@Expose
	private String store_image;
	
	@Expose
	private String website_hero_link;
	@Expose
	private String community_web_hero_url;
	
	@Expose
	private String fb_image;
	
	/**
	 * The constructor creates this before parsing, so a payload without the key still leaves a
	 * usable ReferralData.
	 */
	@Expose
	private ReferralData referral_program;
	
	@Expose
	private boolean store_enabled;
	
	@Expose
	private String store_icon;
	
	@Expose
	private String store_title;
	
	public CoinEarnedBean getCoin_earned() {
		return coin_earned;
	}

	public boolean isFan_wall_toggle() {
		return fan_wall_toggle;
	}

	public boolean isScrolling_header_toggle() {
		return scrolling_header_toggle;
	}

	public SubscriptionControlBean getSubscription_controls() {
		return subscription_controls;
	}

	public HomeScreenBean getHome_screen() {
		return home_screen;
	}

	@Expose
	private String forum_name;
	
	@Expose
	private String display_home_screen;

	@Expose
	private String tfhm_color;

	@Expose
	private String card_header_description;

	@Expose
	private String card_header_title;

	/**
	 * The list is null, not empty, when the key is absent.
	 */
	@Expose
	private List<ClientSupporterLevel> client_supporter_levels;
	/**
	 * The leading underscore matches the JSON key. This id is a long, while VideoAnimationItem
	 * keeps its _id as an int.
	 */
	@Expose
	private long _id;

	@Expose
	private String name;

	@Expose
	private String bio;

	@Expose
	private String twitter_handle;

	@Expose
	private String facebook_app_id;

	/**
	 * Latitude and longitude are kept as strings, so any caller that needs numbers must parse them
	 * itself and handle null or malformed text.
	 */
	@Expose
	private String latitude;

	@Expose
	private String longitude;

	/**
	 * It stays 0 when the payload has no zoom_level, and the same holds for the other int fields.
	 */
	@Expose
	private int zoom_level;

	@Expose
	private String distance_measurement;

	@Expose
	private String organization;

	@Expose
	private String promo_image_url;

	@Expose
	private String oauth_identifier;

	@Expose
	private String oauth_secret;

	@Expose
	private String custom_ga_tracking_id;

	@Expose
	private String app_theme_color;

	@Expose
	private boolean enable_push_notifications;

	@Expose
	private int destination_radius;

	@Expose
	private boolean enable_talkchain;

	@Expose
	private String talkchain_community_id;

	@Expose
	private String talkchain_color_primary;

	@Expose
	private String talkchain_color_secondary;

	@Expose
	private String talkchain_color_highlight;

	@Expose
	private String talkchain_color_accent;

	@Expose
	private String talkchain_color_header;

	@Expose
	private String headshot_path;

	@Expose
	private String google_analytics_tracking_id;

	@Expose
	private String wizrocket_id;

	@Expose
	private String wizrocket_token;

	@Expose
	private boolean can_purchase_coins;

	@Expose
	private String fan_wall_name;

	@Expose
	private String feed_icon;

	@Expose
	private String feed_banner;

	@Expose
	private String live_animation_icon;
	
	@Expose
	private int user_min_age;
	
	@Expose
	private LiveAnimation live_animation_details;

	private boolean live_animation_enabled;
	
	@Expose
	private String avp_background_color;

	/**
	 * Unlike the string colour fields such as app_theme_color, this one is an int, so the payload
	 * must carry a value Gson can read as a number.
	 */
	@Expose
	private int internal_content_color;

	public int getInternal_content_color() {
		return internal_content_color;
	}

	public String getFan_wall_message() {
		return fan_wall_message;
	}

	public String getFan_wall_icon() {
		return fan_wall_icon;
	}

	/**
	 * It is shared and stateless, so one instance serves every request. The error argument is
	 * passed through to parseGson unchanged.
	 */
	public static final APIParsingModule<ObvoMexClient> PARSER = new APIParsingModule<ObvoMexClient>() {

		@Override
		public final ObvoMexClient parse(RequestType requestType, JSONObject response, RestError error) {
			// optJSONObject returns null when "client" is missing or is not an object. In that
			// case parseGson receives null, just as it does for a null response.
			if (response != null) {
				return parseGson(response.optJSONObject("client"), error, ObvoMexClient.class);
			}

			// This is reached only when response is null, so null is handed on and the outcome is
			// left to parseGson.
			return parseGson(response, error, ObvoMexClient.class);
		}
	};
	
	/**
	 * This returns the parsed live_animation_details object, which is null when absent. Nothing
	 * here ties it to live_animation_enabled.
	 */
	public LiveAnimation getLiveAnimation() {
		return live_animation_details;
	}

	/**
	 * Gson uses a no-argument constructor when one exists, so this default is in place before the
	 * JSON fields are applied.
	 */
	public ObvoMexClient() {
		referral_program = new ReferralData();
	}

	public String getForum_name() {
		return forum_name;
	}

	public void setForum_name(String forum_name) {
		this.forum_name = forum_name;
	}

	public boolean isHamburger_menu() {
		return hamburger_menu;
	}

	public void setHamburger_menu(boolean hamburger_menu) {
		this.hamburger_menu = hamburger_menu;
	}

	public String getDisplay_home_screen() {
		return display_home_screen;
	}

	public void setDisplay_home_screen(String display_home_screen) {
		this.display_home_screen = display_home_screen;
	}

	public String getCoins_icon_large() {
		return coins_icon_large;
	}

	public void setCoins_icon_large(String coins_icon_large) {
		this.coins_icon_large = coins_icon_large;
	}

	public String getTfhm_color() {
		return tfhm_color;
	}

	public void setTfhm_color(String tfhm_color) {
		this.tfhm_color = tfhm_color;
	}

	public String getCard_header_description() {
		return card_header_description;
	}

	public void setCard_header_description(String card_header_description) {
		this.card_header_description = card_header_description;
	}

	public String getCard_header_title() {
		return card_header_title;
	}

	public void setCard_header_title(String card_header_title) {
		this.card_header_title = card_header_title;
	}

	/**
	 * It returns the stored list itself, so changes a caller makes to it change this object's
	 * state.
	 */
	public List<ClientSupporterLevel> getClient_supporter_levels() {
		return client_supporter_levels;
	}

	/**
	 * It returns coins_icon_small, so coins_icon_large is reachable only through
	 * getCoins_icon_large.
	 */
	public String getCoins_icon() {
		return coins_icon_small;
	}

	/**
	 * It writes coins_icon_small, the same field that getCoins_icon reads.
	 */
	public void setCoins_icon(String coins_icon) {
		this.coins_icon_small = coins_icon;
	}

	public String getCoins_name() {
		return coins_name;
	}

	public void setCoins_name(String coins_name) {
		this.coins_name = coins_name;
	}

	/**
	 * It returns the long _id from the payload, or 0 if the key was missing.
	 */
	public long getId() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getBio() {
		return bio;
	}

	public String getTwitterHandle() {
		return twitter_handle;
	}

	public String getFacebookAppId() {
		return facebook_app_id;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public int getZoomLevel() {
		return zoom_level;
	}

	public String getDistanceMeasurement() {
		return distance_measurement;
	}

	public String getOrganization() {
		return organization;
	}

	public String getPromoImageUrl() {
		return promo_image_url;
	}

	public String getOauthIdentifier() {
		return oauth_identifier;
	}

	public String getOauthSecret() {
		return oauth_secret;
	}

	public String getCustomGATrackingId() {
		return custom_ga_tracking_id;
	}

	public String getAppThemeColor() {
		return app_theme_color;
	}

	public boolean isHideOtherAppsSection() {
		return hide_other_apps_section;
	}

	public boolean isLoyaltyAvailable() {
		return is_loyalty_available;
	}
	
	public boolean isAudioAvailable() {
		return is_audio_available;
	}

	public boolean isMobileConciergeAvailable() {
		return is_mobile_concierge_available;
	}

	public boolean isEnablePushNotifications() {
		return enable_push_notifications;
	}

	public int getDestinationRadius() {
		return destination_radius;
	}

	public boolean isEnableTalkChain() {
		return enable_talkchain;
	}

	public String getTalkChainCommunityId() {
		return talkchain_community_id;
	}

	public String getTalkChainColorPrimary() {
		return talkchain_color_primary;
	}

	public String getTalkchainColorSecondary() {
		return talkchain_color_secondary;
	}

	public String getTalkchainColorHighlight() {
		return talkchain_color_highlight;
	}

	public String getTalkChainColorAccent() {
		return talkchain_color_accent;
	}

	public String getTalkChainColorHeader() {
		return talkchain_color_header;
	}

	public String getHeadshotPath() {
		return headshot_path;
	}

	public String getUserPasswordReset() {
		return user_password_reset;
	}

	public String getGoogleAnalyticsTrackingId() {
		return google_analytics_tracking_id;
	}

	public String getWizRocketId() {
		return wizrocket_id;
	}

	public String getWizrocketToken() {
		return wizrocket_token;
	}

	/**
	 * It returns can_purchase_coins, which is false unless the payload sets it.
	 */
	public boolean canPurchaseCoins() {
		return can_purchase_coins;
	}

	public String getFanWallName() {
		return fan_wall_name;
	}

	public String getLiveAnimationIcon() {
		return live_animation_icon;
	}

	public void setFan_wall_name(String fan_wall_name) {
		this.fan_wall_name = fan_wall_name;
	}

	public String getFeedIcon() {
		return feed_icon;
	}

	public void setFeed_icon(String feed_icon) {
		this.feed_icon = feed_icon;
	}

	public String getFeedBanner() {
		return feed_banner;
	}

	public void setFeed_banner(String feed_banner) {
		this.feed_banner = feed_banner;
	}

	public boolean isStore_enabled() {
		return store_enabled;
	}

	public void setStore_enabled(boolean store_enabled) {
		this.store_enabled = store_enabled;
	}

	public String getStore_icon() {
		return store_icon;
	}

	public void setStore_icon(String store_icon) {
		this.store_icon = store_icon;
	}

	public String getStore_title() {
		return store_title;
	}

	public void setStore_title(String store_title) {
		this.store_title = store_title;
	}

	public boolean isLive_animation_enabled() {
		return live_animation_enabled;
	}

	public void setLive_animation_enabled(boolean live_animation_enabled) {
		this.live_animation_enabled = live_animation_enabled;
	}

	/**
	 * It is non-null unless parsing or setReferral_program has replaced the constructor's default
	 * with null.
	 */
	public ReferralData getReferral_program() {
		return referral_program;
	}

	/**
	 * Passing null here removes the default created in the constructor, and later
	 * getReferral_program calls then return null.
	 */
	public void setReferral_program(ReferralData referral_program) {
		this.referral_program = referral_program;
	}

	public int getUser_min_age() {
		return user_min_age;
	}

	public void setUser_min_age(int user_min_age) {
		this.user_min_age = user_min_age;
	}

	public String getItunes_store_link() {
		return itunes_store_link;
	}

	public void setItunes_store_link(String itunes_store_link) {
		this.itunes_store_link = itunes_store_link;
	}

	public String getAndroid_market_link() {
		return android_market_link;
	}

	public void setAndroid_market_link(String android_market_link) {
		this.android_market_link = android_market_link;
	}

	public String getStore_image() {
		return store_image;
	}

	public void setStore_image(String store_image) {
		this.store_image = store_image;
	}

	public String getWebsite_hero_link() {
		return website_hero_link;
	}

	public void setWebsite_hero_link(String website_hero_link) {
		this.website_hero_link = website_hero_link;
	}


	public String getCommunity_web_hero_url() {
		return community_web_hero_url;
	}

	public void setCommunity_web_hero_url(String community_web_hero_url) {
		this.community_web_hero_url = community_web_hero_url;
	}

	public String getFb_image() {
		return fb_image;
	}

	public void setFb_image(String fb_image) {
		this.fb_image = fb_image;
	}

	public boolean isAvp_enabled() {
		return avp_enabled;
	}

	public void setAvp_enabled(boolean avp_enabled) {
		this.avp_enabled = avp_enabled;
	}

	public String getAvp_background_color() {
		return avp_background_color;
	}
	/**
	 * The parameter name differs, but the value is stored in avp_background_color, the field read
	 * by getAvp_background_color.
	 */
	public void setAvp_background_color(String av_page_backgroudcolor) {
		this.avp_background_color = av_page_backgroudcolor;
	}

	public boolean isVideo_metadata_overlay() {
		return video_metadata_overlay;
	}

	public void setVideo_metadata_overlay(boolean video_metadata_overlay) {
		this.video_metadata_overlay = video_metadata_overlay;
	}


	public String getProfile_image() {
		return profile_image;
	}

	public String getProfile_background_image() {
		return profile_background_image;
	}

	public String getLogin_button_color() {
		return login_button_color;
	}

	public String getReg_button_color() {
		return reg_button_color;
	}
}
