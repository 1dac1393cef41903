/*
 * Response model for a community: identity, social handles, version and link data, feature flags,
 * categories, organization, tags and ad settings. PARSER maps JSON onto it through parseGson. The
 * image getters derive URLs from the id, and clearAdInfo is the only method that changes state
 * after mapping.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.List;

import org.json.JSONObject;

public class Community extends Response {
	public static final APIParsingModule<Community> PARSER = new APIParsingModule<Community>() {
		@Override
		public final Community parse(RequestType requestType, JSONObject response, RestError error) {
			return parseGson(response, error, Community.class);
		}
	};

	@Expose
	private String _id;
	@Expose
	private String name;
	@Expose
	private String twitter_handle;
	@Expose
	private String instagram_handle;
	@Expose
	private String share_hashtags;
	/**
	 * An integer version number as sent by the server, which is not compared with anything here.
	 */
	@Expose
	private int current_version;
	@Expose
	private String download_url;
	@Expose
	private String discussion_url;
	@Expose
	private boolean iad_enabled;
	@Expose
	private List<Category> categories;
	@Expose
	private Organization organization;
	/**
	 * Read from the ad_info_android key; the nested AdInfo holds one string per ad slot or app id.
	 */
	@Expose
	private AdInfo ad_info_android;
	@Expose
	private boolean pull_content;
	@Expose
	private boolean open_tagging;
	@Expose
	private List<Tag> tags;

	public final boolean isOpenTagging() {
		return open_tagging;
	}

	public final List<Tag> getTags() {
		return tags;
	}

	public boolean iadEnabled() {
		return iad_enabled;
	}

	/**
	 * Returns pull_content, so the server flag decides whether tag browsing is offered.
	 */
	public boolean canExploreTags() {
		return pull_content;
	}

	public String getId() {
		return _id;
	}

	public String getSupportGroupId() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getTwitterHandle() {
		return twitter_handle;
	}

	public String getInstagramHandle() {
		return instagram_handle;
	}

	public String getShareHashtags() {
		return share_hashtags;
	}

	public int getCurrentVersion() {
		return current_version;
	}

	public String getDownloadUrl() {
		return download_url;
	}

	public String getDiscussionUrl() {
		return discussion_url;
	}

	public AdInfo getAdInfo() {

		return ad_info_android;
	}

	public void clearAdInfo() {
		// After this call getAdInfo returns null, so callers must check for null before reading
		// slot ids.
		this.ad_info_android = null;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public Organization getOrganization() {
		return organization;
	}

	public String getIconUrl() {
		// The icon and hero images share one format and differ only by suffix: an id c1 gives
		// c1_icon and c1_hero.
		return String.format(Constants.S3_PUBLIC_FORMAT_URL, _id + "_icon");
	}

	public String getHeroImageUrl() {
		return String.format(Constants.S3_PUBLIC_FORMAT_URL, _id + "_hero");
	}

	public static class AdInfo {
		@Expose
		private String MoPubAdUnitFeed;
		@Expose
		private String AdColonyZoneIdFeed;
		@Expose
		private String MoPubAdUnitGroups;
		@Expose
		private String MoPubAdUnitConversations;
		@Expose
		private String MoPubAdUnitInteractions;
		@Expose
		private String ShareThroughFeed;
		@Expose
		private String ChirpAdsJS;
		@Expose
		private String ShareThroughDiscussions;
		@Expose
		private String InMobiAppId;
		@Expose
		private String AdColonyAppId;

		public String getInMobiAppId() {
			return InMobiAppId;
		}

		public String getAdColonyAppId() {
			return AdColonyAppId;
		}

		public String getAdColonyZoneIdFeed() {
			return AdColonyZoneIdFeed;
		}

		public String getMoPubAdUnitFeed() {
			return MoPubAdUnitFeed;
		}

		public String getMoPubAdUnitGroups() {
			return MoPubAdUnitGroups;
		}

		public String getMoPubAdUnitConversations() {
			return MoPubAdUnitConversations;
		}

		public String getMoPubAdUnitInteractions() {
			return MoPubAdUnitInteractions;
		}

		public String getShareThroughFeed() {
			return ShareThroughFeed;
		}

		public String getChirpAdsJS() {
			return ChirpAdsJS;
		}

		public String getShareThroughDiscussions() {
			return ShareThroughDiscussions;
		}
	}

}
