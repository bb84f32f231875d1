// Stand-in for the Kakao Android SDK class com.kakao.MyStoryInfo (not served here): the story the
// KakaoStoryService stand-in posted.
package com.kakao;

public class MyStoryInfo {
    private final String id;

    MyStoryInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "MyStoryInfo{id=" + id + "}";
    }
}
