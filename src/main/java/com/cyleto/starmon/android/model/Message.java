/*
 * Holds one chat message: sender and receiver ids, a registration id, the sender's name and image,
 * the send time and the text, plus a local id. getJSONString and setJSONString convert the
 * instance to and from an org.json object by reflecting over the class's declared fields, and both
 * skip id, so id is handled only through setId and getId. Each JSON key is the field name, so
 * adding, renaming or removing a field changes the JSON keys directly.
 */
package com.cyleto.starmon.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.lang.reflect.Field;
import java.util.Date;

import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {
    private static final String TAG = "Chat";

    /**
     * Excluded from both JSON methods; set separately through setId.
     */
    private long id;
    private String regId;
    private String receiverId;
    private String userId;
    private String name;
    private String profileImgUrl;
    private long sendTime;
    private String message;

    public Message() {

    }

    public long getId() {
        return id;
    }

    /**
     * Puts each field under its own name; org.json removes a key whose value is null, so unset
     * strings are absent from the output.
     */
    public String getJSONString() {
        JSONObject jsonObject = new JSONObject();

        for (Field field : this.getClass().getDeclaredFields()) {
            // Needed because every field is private; without it get and set would throw
            // IllegalAccessException, which is only logged.
            field.setAccessible(true);

            if (!field.getName().equals("id")) {
                try {
                    jsonObject.put(field.getName(), field.get(this));
                } catch (JSONException e) {
                    Logger.et(TAG, e);
                } catch (IllegalAccessException e) {
                    Logger.et(TAG, e);
                }
            }
        }
        return jsonObject.toString();
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getRegId() {
        return regId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Invalid JSON is logged and every field stays as it was. With valid JSON only the keys
     * present are copied, so fields whose keys are missing keep their current values.
     */
    public void setJSONString(String jasonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jasonString);
        } catch (JSONException je) {
            Logger.e(je);
        }
        if (jsonObject != null) {
            for (Field field : this.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (!field.getName().equals("id") && jsonObject.has(field.getName())) {
                    try {
                        // Strings and ints use typed getters; any other type, such as the long
                        // sendTime, takes opt's raw value and relies on reflection to widen a
                        // number to the field's type.
                        if (field.getType() == String.class) {
                            field.set(this, jsonObject.getString(field.getName()));
                        } else if (field.getType() == int.class) {
                            field.set(this, jsonObject.getInt(field.getName()));
                        } else if (field.getType() == Date.class) {
                            field.set(this, jsonObject.opt(field.getName()));
                        } else {
                            field.set(this, jsonObject.opt(field.getName()));
                        }

                    } catch (JSONException e) {
                        Logger.et(TAG, e);
                    } catch (IllegalAccessException e) {
                        Logger.et(TAG, e);

                    }
                }
            }
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


}
