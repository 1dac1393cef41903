/*
 * Contract for an analytics backend, which AppDelegate creates and initializes once. Callers use
 * it to record named events with optional properties, purchases as charged events, profile changes
 * and the push token.
 */
package com.obvomex.ObvoMex;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public interface AnalyticsProvider {
    void initialize();
    void enableDebug();
    void updatePushRegistrationToken(String gcmToken);
    void recordEvent(String eventName);
    void recordEvent(String eventName, HashMap<String, Object> props);
    void updateUserProfile(HashMap<String, Object> profileUpdate);
    void recordChargedEvent(HashMap<String, Object> details, ArrayList items);
    String getChargedEventName();
    void createNotification(Context context, Bundle extras);
}
