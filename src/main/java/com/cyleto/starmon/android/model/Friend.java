/*
 * Represents a friend entry with a user id, name, profile image URL and a FriendType value. It is
 * built in one of three ways: empty for JSON mapping, from a User, or from a JSONObject holding
 * id, name and a nested picture.data.url. getInstance and toJson convert to and from JSON with
 * Jackson, and each logs the error and returns null on failure. Equality and hash code depend only
 * on userId, so two entries for the same user collapse into one in sets and maps.
 */
package com.cyleto.starmon.android.model;

import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.common.FriendType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import net.garleza.android.lib.util.Logger;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Friend {

    private static final String TAG = Friend.class.getSimpleName();
    private String userId;
    private String name;
    private String profileImgUrl;
    /**
     * Raw FriendType value; toString maps it back to a constant name.
     */
    private int typeValue;

    /**
     * Defaults name to empty and type to Facebook, and Jackson then overwrites whatever the JSON
     * provides.
     */
    public Friend() {
        this.name = "";
        this.typeValue = FriendType.Facebook.value();
    }

    /**
     * typeValue is not set here, so it keeps the int default of 0.
     */
    public Friend(User friend) {
        this.userId = friend.getUserId();
        this.name = friend.getName();
        this.profileImgUrl = friend.getProfileImgUrl();
    }

    /**
     * optString yields an empty string for a missing id or name; profileImgUrl stays null unless
     * both picture and picture.data are present.
     */
    public Friend(JSONObject friend) {
        this.userId = friend.optString(StringKeySet.id);
        this.name = friend.optString(StringKeySet.name);
        if (friend.has(StringKeySet.picture)) {
            JSONObject pic = friend.optJSONObject(StringKeySet.picture);
            if (pic.has(StringKeySet.data)) {
                this.profileImgUrl = pic.optJSONObject(StringKeySet.data).optString(StringKeySet.url);
            }
        }
    }

    /**
     * Returns null after logging when the text cannot be parsed or mapped, so callers must check
     * the result.
     */
    public static Friend getInstance(String json) {
        Friend friend;
        try {
            friend = new ObjectMapper().readValue(json, Friend.class);
        } catch (IOException e) {
            friend = null;
            Logger.wt(TAG, e);
        }
        return friend;
    }

    /**
     * userId must be non-null on this object, or equals and hashCode throw NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Friend)) return false;
        Friend friend = (Friend) o;
        return userId.equals(friend.userId);
    }

    public String getName() {
        return name;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setTypeValue(int typeValue) {
        this.typeValue = typeValue;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Serializes through the public getters; returns null after logging if Jackson fails.
     */
    public String toJson() {
        String json;
        try {
            json = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            json = null;
            Logger.wt(TAG, e);
        }
        return json;
    }

    /**
     * Prints the FriendType name when the value matches a constant, and the raw number otherwise.
     */
    @Override
    public String toString() {
        return "Friend{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                ", friendType=" + (FriendType.findByValue(typeValue) != null ? FriendType.findByValue(typeValue).name() : ("" + typeValue)) +
                '}';
    }
}
