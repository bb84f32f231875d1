// Stand-in for the Kakao Android SDK class com.kakao.UserProfile (not served here): the profile
// of the account the Kakao Session stand-in signed in. toJson() and getInstance(json) round-trip
// through {"id":<long>,"nickname":..,"profileImagePath":..}.
package com.kakao;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    private final long id;
    private final String nickname;
    private final String profileImagePath;

    UserProfile(long id, String nickname, String profileImagePath) {
        this.id = id;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
    }

    /**
     * Null when the text is not a profile written by toJson().
     */
    public static UserProfile getInstance(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new UserProfile(object.getLong("id"), object.optString("nickname", null),
                    object.optString("profileImagePath", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("nickname", nickname);
            object.put("profileImagePath", profileImagePath);
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    @Override
    public String toString() {
        return "UserProfile" + toJson();
    }
}
