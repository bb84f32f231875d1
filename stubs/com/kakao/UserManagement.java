// Stand-in for the Kakao Android SDK class com.kakao.UserManagement (not served here): requestMe
// answers, on the main looper, with the profile of the account the Session stand-in signed in.
package com.kakao;

import android.os.Handler;
import android.os.Looper;

public class UserManagement {

    public static void requestMe(final MeResponseCallback callback) {
        final Session session = Session.getCurrentSession();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onNotSignedUp is never called here, unlike the SDK, which calls it for an
                // account that has not signed up to the app.
                if (!session.isOpened()) {
                    callback.onSessionClosedFailure(new APIErrorResult("The Kakao session is not open."));
                    return;
                }
                UserProfile userProfile = session.userProfile();
                if (userProfile == null) {
                    callback.onFailure(new APIErrorResult("The Kakao access token carries no account."));
                } else {
                    callback.onSuccess(userProfile);
                }
            }
        });
    }
}
