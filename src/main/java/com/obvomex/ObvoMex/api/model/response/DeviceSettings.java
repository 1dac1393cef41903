/*
 * Response model for a device's notification and connection settings, mapped by PARSER through
 * parseGson. Most fields use @SerializedName so that snake_case keys land in camelCase fields, and
 * the getters return the stored values unchanged.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class DeviceSettings extends Response {
	public static final APIParsingModule<DeviceSettings> PARSER = new APIParsingModule<DeviceSettings>() {
		@Override
		public final DeviceSettings parse(RequestType requestType, JSONObject response, RestError error) {
			return parseGson(response, error, DeviceSettings.class);
		}
	};

	@Expose
	@SerializedName("notification_status_interactions")
	private boolean notificationStatusInteractions;
	@Expose
	private int version;
	@Expose
	@SerializedName("notification_status_groups")
	private boolean notificationStatusGroups;
	@Expose
	private String type;
	@Expose
	@SerializedName("_id")
	private String id;
	@Expose
	@SerializedName("__v")
	private int v;
	@Expose
	@SerializedName("notification_count")
	private int notificationCount;
	@Expose
	private String user;
	@Expose
	private boolean connected;
	@Expose
	@SerializedName("notification_status_new_groups")
	private boolean notificationStatusNewGroups;
	@Expose
	@SerializedName("notification_status_dms")
	private boolean notificationStatusDms;
	/**
	 * Not renamed, so its key is the field name itself, and its getter calls it an expiring fan
	 * wall message.
	 */
	@Expose
	private boolean notification_status_expiring_wall_message;

	public final boolean isNotificationStatusDms() {
		return notificationStatusDms;
	}

	public final boolean isNotificationStatusInteractions() {
		return notificationStatusInteractions;
	}

	/**
	 * Zero when the key is missing, since Java ints default to 0.
	 */
	public final int getNotificationCount() {
		return notificationCount;
	}

	public final String getId() {
		return id;
	}

	public final boolean isConnected() {
		return connected;
	}

	public final int getV() {
		return v;
	}

	public final boolean isNotificationStatusGroups() {
		return notificationStatusGroups;
	}

	public final boolean isNotificationStatusNewGroups() {
		return notificationStatusNewGroups;
	}

	public final boolean isNotificationExpiringFanWallMessage() {
		return notification_status_expiring_wall_message;
	}

	public final String getType() {
		return type;
	}

	public final String getUser() {
		return user;
	}

	public final int getVersion() {
		return version;
	}
}
