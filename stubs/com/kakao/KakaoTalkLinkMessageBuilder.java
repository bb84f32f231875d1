// Stand-in for the Kakao Android SDK class com.kakao.KakaoTalkLinkMessageBuilder (not served
// here): collects the text, image and app button of a KakaoTalk link message and builds it as a
// JSON text, which KakaoLink.sendMessage takes.
package com.kakao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoTalkLinkMessageBuilder {
    private final JSONObject message = new JSONObject();

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        put("text", text);
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
        try {
            put("image", new JSONObject().put("src", src).put("width", width).put("height", height));
        } catch (JSONException e) {
            throw new KakaoParameterException(e.getMessage());
        }
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text, AppAction appAction) throws KakaoParameterException {
        JSONArray oses = new JSONArray();
        // Only the OS of each AppActionInfo is kept, and any parameters the actions carry are
        // dropped, unlike the SDK, which passes them on in the link.
        for (AppActionInfo actionInfo : appAction.getActionInfos()) oses.put(actionInfo.getOs());
        try {
            put("appButton", new JSONObject().put("text", text).put("os", oses));
        } catch (JSONException e) {
            throw new KakaoParameterException(e.getMessage());
        }
        return this;
    }

    public String build() throws KakaoParameterException {
        return message.toString();
    }

    private void put(String key, Object value) throws KakaoParameterException {
        try {
            message.put(key, value);
        } catch (JSONException e) {
            throw new KakaoParameterException(e.getMessage());
        }
    }
}
