// Stand-in for the Kakao Android SDK class com.kakao.exception.KakaoException (not served here):
// the reason SessionCallback.onSessionClosed is given.
package com.kakao.exception;

public class KakaoException extends Exception {
}
