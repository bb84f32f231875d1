// Stand-in for the Kakao Android SDK class com.kakao.AppActionInfoBuilder (not served here).
package com.kakao;

public class AppActionInfoBuilder {
    private final String os;

    private AppActionInfoBuilder(String os) {
        this.os = os;
    }

    public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
        return new AppActionInfoBuilder("android");
    }

    public AppActionInfo build() {
        return new AppActionInfo(os);
    }
}
