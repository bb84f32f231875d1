/*
 * Holds the notice payload of a push message. It can be built from JSON or from values, and it is
 * Serializable so it can travel as an intent extra. It can be written back to JSON with the
 * inherited text and type fields plus the immediately flag. Both factories always set type to
 * GCMWrapper.TYPE_NOTICE.
 */
package com.cyleto.starmon.android.app.gcm;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공지 사항 메시지 처리
 */
public class NoticeMessage extends BaseGcmMessage implements Serializable {

    /**
     * This no-argument constructor is used by getInstance(JSONObject), which fills in the fields
     * afterwards.
     */
    public NoticeMessage() {
    }

    public NoticeMessage(String text, boolean immediately) {
        this.text = text;
        this.immediately = immediately;
        this.type = GCMWrapper.TYPE_NOTICE;
    }

    /**
     * A string that fails to parse is logged and yields null rather than throwing.
     */
    public static NoticeMessage getInstance(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (jsonObject == null) ? null : getInstance(jsonObject);
    }

    /**
     * 여기서 메시지 생성하여 처리함
     */
    public static NoticeMessage getInstance(JSONObject jsonObject) {
        // A null object, or a JSONException when reading "text", yields null, so callers must
        // check the result.
        NoticeMessage result = null;
        if (jsonObject != null) {
            result = new NoticeMessage();
            try {
                result.text = jsonObject.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
            if (result != null) {
                // "immediately" is optional and defaults to false, and any "type" in the JSON is
                // ignored. For example, {"text":"Hi"} gives text "Hi", immediately false and the
                // notice type.
                result.immediately = jsonObject.optBoolean("immediately", false);
                result.type = GCMWrapper.TYPE_NOTICE;
            }
        }
        return result;
    }

    private boolean immediately;

    public boolean isImmediately() {
        return immediately;
    }

    public void setImmediately(boolean immediately) {
        this.immediately = immediately;
    }

    /**
     * Each put sits in its own try block, so a failure on one key does not drop the others. The
     * output uses the same "text" and "immediately" keys that getInstance reads.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("immediately", immediately);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        // Only the flag is printed; the notice text is left out.
        return "NoticeMessage{" +
                "immediately=" + immediately +
                '}';
    }

}
