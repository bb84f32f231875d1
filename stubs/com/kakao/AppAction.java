// Stand-in for the Kakao Android SDK's app action of a KakaoLink app button (not served here).
// Made by AppActionBuilder.
package com.kakao;

import java.util.List;

public class AppAction {
    private final List<AppActionInfo> actionInfos;

    AppAction(List<AppActionInfo> actionInfos) {
        this.actionInfos = actionInfos;
    }

    List<AppActionInfo> getActionInfos() {
        return actionInfos;
    }
}
