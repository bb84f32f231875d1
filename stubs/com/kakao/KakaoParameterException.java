// Stand-in for the Kakao Android SDK checked exception com.kakao.KakaoParameterException (not
// served here): a parameter handed to a Kakao link or story builder is missing or invalid.
package com.kakao;

public class KakaoParameterException extends Exception {
    KakaoParameterException(String message) {
        super(message);
    }
}
