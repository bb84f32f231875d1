// Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionDefaultAudience (not served
// here). The value is only kept by Session.OpenRequest.
package com.facebook;

/**
 * Only FRIENDS exists here; the SDK enum also has NONE, ONLY_ME and EVERYONE.
 */
public enum SessionDefaultAudience {
    FRIENDS
}
