// Stand-in for the Google Play services class com.google.android.gms.analytics.GoogleAnalytics
// (not served here; analytics must not leave this machine). Its trackers only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        // Makes a new instance on every call, while the library hands back one shared instance.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** The tracker is named after its XML configuration resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker("xml:" + Integer.toHexString(configResId));
    }
}
