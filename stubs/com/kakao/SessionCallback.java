// Stand-in for the Kakao Android SDK interface com.kakao.SessionCallback (not served here; see
// Session for the local sign-in stand-in).
package com.kakao;

import com.kakao.exception.KakaoException;

public interface SessionCallback {
    void onSessionOpened();

    void onSessionClosed(KakaoException exception);
}
