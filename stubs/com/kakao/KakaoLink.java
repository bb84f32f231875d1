// Stand-in for the Kakao Android SDK class com.kakao.KakaoLink (not served here; KakaoTalk cannot
// run on this machine). sendMessage does not leave the machine: it gives the message an id of its
// own and logs it as sent.
package com.kakao;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

public class KakaoLink {
    private static final String TAG = "KakaoLink";
    private static final AtomicLong sentMessages = new AtomicLong();

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        // Never throws here; the SDK throws KakaoParameterException when the app key is missing
        // from the manifest.
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(String linkMessage, Context context) {
        Log.i(TAG, "KakaoTalk link message " + sentMessages.incrementAndGet() + " sent: " + linkMessage);
    }
}
