/*
 * Holds one conversation summary for a chat list: the partner's user id, registration id, name and
 * image, the last message text and its update time, plus a local id. It is Serializable. Its JSON
 * form uses the same reflective scheme as Message, writing and reading every declared field except
 * id under the field's name.
 */
package com.cyleto.starmon.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;

import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageBox implements Serializable {
    private static final String TAG = MessageBox.class.getSimpleName();

    /**
     * Never part of the JSON text; callers assign it with setId, and toString is the only output
     * that shows it.
     */
    private long id;
    private String regId;
    private String userId;
    private String profileImgUrl;
    private String name;
    private String lastMessage;
    /**
     * A long, so setJSONString fills it through the generic opt branch, where reflection widens an
     * Integer or Long value.
     */
    private long lastUpdatedTime;

    public long getId() {
        return id;
    }

    /**
     * Fields holding null are left out because org.json removes a key put with a null value; a box
     * with only userId set yields userId plus lastUpdatedTime, which as a primitive is always
     * written.
     */
    public String getJSONString() {
        JSONObject jsonObject = new JSONObject();

        for (Field field : this.getClass().getDeclaredFields()) {
            // setAccessible opens the private fields; an access failure is logged for that field
            // and skipped, so the result may lack that key.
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

    public String getLastMessage() {
        return lastMessage;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public String getName() {
        return name;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getRegId() {
        return regId;
    }

    public String getUserId() {
        return userId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * A parse failure is logged and nothing changes. Otherwise each key present overwrites its
     * field and absent keys leave fields untouched, so calling this on a reused instance can mix
     * old and new values.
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
                // The has check keeps a missing key from raising JSONException in the typed
                // getters below.
                if (!field.getName().equals("id") && jsonObject.has(field.getName())) {
                    try {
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

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "MessageBox{" +
                "id=" + id +
                ", regId='" + regId + '\'' +
                ", userId='" + userId + '\'' +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                ", name='" + name + '\'' +
                ", lastMessage='" + lastMessage + '\'' +
                ", lastUpdatedTime=" + lastUpdatedTime +
                '}';
    }

}
