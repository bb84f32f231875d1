// Stand-in for the Kakao Android SDK's app action info of a KakaoLink app button (not served
// here): the platform the button opens the app on. Made by AppActionInfoBuilder.
package com.kakao;

public class AppActionInfo {
    private final String os;

    AppActionInfo(String os) {
        this.os = os;
    }

    String getOs() {
        return os;
    }
}
