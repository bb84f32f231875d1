// Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionLoginBehavior (not served
// here). The local sign-in stand-in has a single way to log in, so the value is only kept.
package com.facebook;

/**
 * Only SSO_WITH_FALLBACK exists here; the SDK enum also has SSO_ONLY and SUPPRESS_SSO.
 */
public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
