// Stand-in for the Kakao Android SDK class com.kakao.MeResponseCallback (not served here): the
// answer of UserManagement.requestMe, delivered on the main looper.
package com.kakao;

public abstract class MeResponseCallback {
    protected abstract void onSuccess(UserProfile userProfile);

    protected abstract void onNotSignedUp();

    protected abstract void onSessionClosedFailure(APIErrorResult errorResult);

    protected abstract void onFailure(APIErrorResult errorResult);
}
