// Stand-in for the Kakao Android SDK class com.kakao.PhotoKakaoStoryPostParamBuilder (not served
// here): the parameters of a photo story for KakaoStoryService.requestPost.
package com.kakao;

import android.os.Bundle;

public class PhotoKakaoStoryPostParamBuilder {
    static final String KEY_IMAGE_URLS = "image_url_list";
    static final String KEY_CONTENT = "content";

    private final String[] imageUrls;
    private String content;

    public PhotoKakaoStoryPostParamBuilder(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    public PhotoKakaoStoryPostParamBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public Bundle build() throws KakaoParameterException {
        if (imageUrls == null || imageUrls.length == 0) {
            throw new KakaoParameterException("A photo story needs at least one uploaded image.");
        }
        Bundle params = new Bundle();
        params.putStringArray(KEY_IMAGE_URLS, imageUrls);
        params.putString(KEY_CONTENT, content);
        return params;
    }
}
