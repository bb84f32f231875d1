// Stand-in for the Kakao Android SDK class com.kakao.KakaoStoryHttpResponseHandler (not served
// here): the answer of a KakaoStoryService stand-in request, delivered on the main looper.
package com.kakao;

public abstract class KakaoStoryHttpResponseHandler<T> {
    protected abstract void onHttpSuccess(T result);

    protected abstract void onHttpSessionClosedFailure(APIErrorResult errorResult);

    protected abstract void onFailure(APIErrorResult errorResult);

    protected abstract void onNotKakaoStoryUser();
}
