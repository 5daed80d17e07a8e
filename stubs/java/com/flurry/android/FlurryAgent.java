package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which is not served: it keeps the events that the app
 * reports in the log, under the tag FlurryAgent, and sends nothing anywhere.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean sLogEnabled = true;
    private static String sApiKey;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
        if (sLogEnabled) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public static void logEvent(String eventId) {
        // Events are always recorded; setLogEnabled only governs the SDK's own chatter.
        Log.i(TAG, "event " + eventId + (sApiKey == null ? " (before init)" : ""));
    }
}
