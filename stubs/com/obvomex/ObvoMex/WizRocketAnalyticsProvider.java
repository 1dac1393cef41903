// Stand-in for the WizRocket analytics service (an outside service, not served here): it only writes the events to the log.
package com.obvomex.ObvoMex;

import android.content.Context;
import android.os.Bundle;

import com.obvomex.ObvoMex.utils.logs.L;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The analytics provider of the app. The outside analytics service is not part of this build: events go to the log.
 */
public class WizRocketAnalyticsProvider implements AnalyticsProvider {
    private static final String TAG = "WizRocketAnalyticsProvider: %s";
    private static final String CHARGED_EVENT_NAME = "Charged";

    @Override
    public void initialize() {
        L.d(TAG, "initialize");
    }

    @Override
    public void enableDebug() {
        L.d(TAG, "enable debug");
    }

    @Override
    public void updatePushRegistrationToken(String gcmToken) {
        L.d(TAG, "push registration token: " + gcmToken);
    }

    @Override
    public void recordEvent(String eventName) {
        L.d(TAG, "event: " + eventName);
    }

    @Override
    public void recordEvent(String eventName, HashMap<String, Object> props) {
        L.d(TAG, "event: " + eventName + " " + props);
    }

    @Override
    public void updateUserProfile(HashMap<String, Object> profileUpdate) {
        L.d(TAG, "user profile: " + profileUpdate);
    }

    @Override
    public void recordChargedEvent(HashMap<String, Object> details, ArrayList items) {
        L.d(TAG, "event: " + CHARGED_EVENT_NAME + " " + details + " " + items);
    }

    @Override
    public String getChargedEventName() {
        return CHARGED_EVENT_NAME;
    }

    @Override
    public void createNotification(Context context, Bundle extras) {
        L.d(TAG, "notification: " + extras);
    }
}
