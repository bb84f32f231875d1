// Stand-in for the Google Play services class com.google.android.gms.analytics.GoogleAnalytics
// (not served here; analytics must not leave this machine). Its trackers only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * The tracking id is read from the <string name="ga_trackingId"> of the tracker's XML
     * configuration; without one the tracker is named after the resource.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try {
            XmlResourceParser parser = context.getResources().getXml(configResId);
            try {
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && trackingId == null; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                            && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                        trackingId = parser.nextText();
                    }
                }
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            // No readable configuration: fall back to the resource below.
        }
        return new Tracker(trackingId != null ? trackingId : "xml:" + Integer.toHexString(configResId));
    }
}
