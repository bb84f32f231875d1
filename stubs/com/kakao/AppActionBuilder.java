// Stand-in for the Kakao Android SDK class com.kakao.AppActionBuilder (not served here).
package com.kakao;

import java.util.ArrayList;
import java.util.List;

public class AppActionBuilder {
    private final List<AppActionInfo> actionInfos = new ArrayList<AppActionInfo>();

    public AppActionBuilder addActionInfo(AppActionInfo actionInfo) {
        actionInfos.add(actionInfo);
        return this;
    }

    public AppAction build() {
        return new AppAction(new ArrayList<AppActionInfo>(actionInfos));
    }
}
