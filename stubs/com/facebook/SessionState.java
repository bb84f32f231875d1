// Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionState (not served here;
// sign-in is a local stand-in, see Session).
package com.facebook;

/**
 * Only four states exist here, so isOpened and isClosed match one value each; the SDK also has
 * CREATED_TOKEN_LOADED, OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED.
 */
public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
