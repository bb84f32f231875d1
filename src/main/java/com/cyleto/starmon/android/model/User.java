/*
 * Holds a player's account: identity and sign-in data, device identifiers, two currency balances,
 * monster and slot counts, timestamps, and a friend list kept as one JSON array string. Jackson
 * maps it to and from JSON through getInstance and toJson. The two static builders assemble a User
 * from a stored login profile plus device data and preferences, then save which sign-in type was
 * used. Friend methods parse vFriends into a fresh list on every call; add and remove write the
 * whole list back as a new string, so that string is the only stored copy.
 */
package com.cyleto.starmon.android.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.common.AuthType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kakao.UserProfile;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.AccountUtil;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unknown keys are ignored on read, which matters because toJson writes derived keys such as
 * friends that have no field here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {
    /**
     * Tag passed to Logger.wt when the friend list cannot be parsed.
     */
    private static final String TAG = "User";
    private long userSeq;
    private String userId;
    private AuthType authType;
    private String name;
    private String message;
    private String email;
    private String profileImgUrl;
    private long starPowder;
    private long starCandy;
    private int monsterAmount;
    private int slotAmount;
    private String udid;
    private String accessToken;
    private String registrationId;
    private String country;
    private Date loggedDate;
    private Date updatedDate;
    private Date joinedDate;
    /**
     * JSON array text of Friend objects; getvFriends reads null as an empty array, so callers
     * never see null.
     */
    private String vFriends;

    public User() {

    }

    /**
     * Fills a newly joined account: a null authType becomes FACEBOOK, and balances start at 5000
     * starPowder, 0 starCandy, 3 slots and 0 monsters. The no-argument constructor used by Jackson
     * and the static builders sets none of these, so those objects start at 0 slots and 0 powder
     * until set.
     */
    public User(String userId, AuthType authType, String name, String email, String accessToken, String profileImgUrl, String udid, String country, String registrationId) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.accessToken = accessToken;
        this.profileImgUrl = profileImgUrl;
        this.udid = udid;
        this.country = country;
        this.registrationId = registrationId;
        if (authType != null) {
            this.authType = authType;
        } else {
            this.authType = AuthType.FACEBOOK;
        }

        this.monsterAmount = 0;
        this.slotAmount = 3;
        this.starCandy = 0;
        this.starPowder = 5000;
        // The three date fields share one Date instance, so changing it in place through any
        // getter changes all three.
        this.loggedDate = this.updatedDate = this.joinedDate = new Date();
    }

    /**
     * Returns null when the JSON cannot be read or mapped, since Jackson reports parse and mapping
     * errors as IOExceptions; callers must check for null.
     */
    public static User getInstance(String json) {
        User user = null;
        try {
            user = new ObjectMapper().readValue(json, User.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * When nothing is stored, the empty default fails to parse and the result is a bare User with
     * every field unset.
     */
    public static User getUserForFacebook() {
        String json = BaseSharedPreference.getInstance().getString(StringKeySet.facebookUser, "");
        return getUserForFacebook(json);
    }

    public static User getUserForFacebook(String facebookUser) {
        User user = new User();
        try {
            // Country comes from the mobile network, is read before the profile is parsed, and is
            // upper-cased when stored.
            TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getBaseApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = telephonyManager.getNetworkCountryIso();

            JSONObject object = new JSONObject(facebookUser);
            // optString gives an empty string for a missing key, which is why the email check
            // below tests length as well as null.
            user.setUserId(object.optString(StringKeySet.id));
            user.setName(object.optString(StringKeySet.name));
            user.setEmail(object.optString(StringKeySet.email));
            if (user.getEmail() == null || user.getEmail().length() == 0) {
                // Without a profile email the first device account stands in; with no accounts the
                // email stays empty.
                String[] accounts = AccountUtil.getAccounts();
                if (accounts != null && accounts.length > 0) {
                    user.setEmail(accounts[0]);
                }
            }

            // The access token comes from preferences and is an empty string when none is stored;
            // the registration id below follows the same rule.
            user.setAccessToken(BaseSharedPreference.getInstance().getString(StringKeySet.accessToken, ""));
            user.setCountry(countryCode.toUpperCase());
            user.setUdid(Settings.Secure.getString(BaseApplication.getBaseApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            // A profile without picture keeps the default image below. Inside a picture, getString
            // throws JSONException when url is absent, which skips every step below.
            JSONObject picture = object.optJSONObject(StringKeySet.picture);
            if (picture != null)
                user.setProfileImgUrl(picture.getJSONObject(StringKeySet.data).getString(StringKeySet.url));
            user.setRegistrationId(BaseSharedPreference.getInstance().getString("registration_id", ""));

            // Any profile without a usable picture gets the fixed default image address.
            if (user.getProfileImgUrl() == null || user.getProfileImgUrl().length() == 0) {
                user.setProfileImgUrl("http://cfile27.uf.tistory.com/image/276C4244543560492FF2F4");
            }
            // When ANDROID_ID is null or empty, the id becomes the device serial followed by the
            // model name, with no separator.
            if (user.udid == null || user.udid.length() == 0) {
                user.setUdid(String.format("%s%s", Build.SERIAL, Build.MODEL));
            }
            // The sign-in type is set and saved to preferences as its int value; commit writes
            // synchronously. A JSONException earlier skips both, leaving authType null and the
            // saved value unchanged.
            user.setAuthType(AuthType.FACEBOOK);
            BaseSharedPreference.getInstance().putInt("authType", user.authType.getValue()).commit();
        } catch (JSONException e) {
            Logger.w(e);
        }

        return user;
    }

    public static User getUserForKakao() {
        String json = BaseSharedPreference.getInstance().getString("kakaoUser", "");
        return getUserForKakao(json);
    }

    public static User getUserForKakao(String kakaoUser) {
        User user = new User();

        try {
            // UserProfile parses the stored Kakao profile string; any exception from here on, not
            // only JSON errors, is logged and a partly filled User is returned.
            UserProfile userProfile = UserProfile.getInstance(kakaoUser);
            user.setUserId(String.valueOf(userProfile.getId()));
            user.setName(userProfile.getNickname());
            // The email always comes from the first device account, never from the profile, and
            // stays null when there is none.
            String[] accounts = AccountUtil.getAccounts();
            if (accounts != null && accounts.length > 0) {
                user.setEmail(accounts[0]);
            }

            user.setAccessToken(BaseSharedPreference.getInstance().getString(StringKeySet.accessToken, ""));
            // Country is the app locale as returned, not upper-cased as in the Facebook builder.
            user.setCountry(StarMonApplication.getStarMonApplication().getLocale());
            user.setUdid(Settings.Secure.getString(BaseApplication.getBaseApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            user.setProfileImgUrl(userProfile.getProfileImagePath());
            user.setRegistrationId(BaseSharedPreference.getInstance().getString("registration_id", ""));

            // An empty nickname is replaced by the localized no_named string resource.
            if (user.getName() == null || user.getName().length() == 0) {
                user.setName(BaseApplication.getBaseApplicationContext().getString(R.string.no_named));
            }

            if (user.getProfileImgUrl() == null || user.getProfileImgUrl().length() == 0) {
                user.setProfileImgUrl("http://cfile27.uf.tistory.com/image/276C4244543560492FF2F4");
            }

            if (user.udid == null || user.udid.length() == 0) {
                user.setUdid(String.format("%s%s", Build.SERIAL, Build.MODEL));
            }

            // Same saving step as the Facebook builder, with KAKAOTALK stored instead.
            user.setAuthType(AuthType.KAKAOTALK);
            BaseSharedPreference.getInstance().putInt("authType", user.authType.getValue()).commit();
        } catch (Exception e) {
            Logger.w(e);
        }

        return user;
    }

    /**
     * Appends without a duplicate check, so the same friend can be stored twice; isFriend lets a
     * caller check first. On any failure the stack trace is printed and vFriends is left as it
     * was.
     */
    public void addFriend(Friend friend) {
        try {
            List<Friend> friends = new ObjectMapper().readValue(getvFriends(), new TypeReference<List<Friend>>() {
            });
            friends.add(friend);
            setvFriends(new ObjectMapper().writeValueAsString(friends));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns a new list on each call, so changing it does not change vFriends; an unreadable
     * string gives an empty list and a log entry.
     */
    public List<Friend> getFriends() {
        List<Friend> friends;
        try {
            friends = new ObjectMapper().readValue(getvFriends(), new TypeReference<List<Friend>>() {
            });
        } catch (IOException e) {
            Logger.wt(TAG, e);
            friends = new ArrayList<>();
        }

        return friends;
    }

    public Date getJoinedDate() {
        return joinedDate;
    }

    public Date getLoggedDate() {
        return loggedDate;
    }

    public String getMessage() {
        // Null or empty messages read as "...", so use hasMessage to tell whether one is really
        // set.
        return message == null || message.length() == 0 ? "..." : message;
    }

    public int getMonsterAmount() {
        return monsterAmount;
    }

    public String getName() {
        return name;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public int getSlotAmount() {
        return slotAmount;
    }

    public long getStarCandy() {
        return starCandy;
    }

    public long getStarPowder() {
        return starPowder;
    }

    public String getUdid() {
        return udid;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public String getUserId() {
        return userId;
    }

    public long getUserSeq() {
        return userSeq;
    }

    public String getvFriends() {
        return vFriends == null ? "[]" : vFriends;
    }

    public boolean hasMessage() {
        return message != null && message.length() > 0;
    }

    /**
     * Membership is decided by List.contains, that is by Friend's equals; a parse failure reports
     * false.
     */
    public boolean isFriend(Friend friend) {
        boolean isFriend = false;

        try {
            List<Friend> friends = new ObjectMapper().readValue(getvFriends(), new TypeReference<List<Friend>>() {
            });
            isFriend = friends.contains(friend);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isFriend;
    }

    /**
     * List.remove drops only the first equal entry, and the list is written back even when nothing
     * matched.
     */
    public void removeFriend(Friend friendToRemove) {
        try {
            List<Friend> friends = new ObjectMapper().readValue(getvFriends(), new TypeReference<List<Friend>>() {
            });

            friends.remove(friendToRemove);

            setvFriends(new ObjectMapper().writeValueAsString(friends));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setJoinedDate(Date joinedDate) {
        this.joinedDate = joinedDate;
    }

    public void setLoggedDate(Date loggedDate) {
        this.loggedDate = loggedDate;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMonsterAmount(int monsterAmount) {
        this.monsterAmount = monsterAmount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setSlotAmount(int slotAmount) {
        this.slotAmount = slotAmount;
    }

    public void setStarCandy(long starCandy) {
        this.starCandy = starCandy;
    }

    public void setStarPowder(long starPowder) {
        this.starPowder = starPowder;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserSeq(long userSeq) {
        this.userSeq = userSeq;
    }

    public void setvFriends(String vFriends) {
        this.vFriends = vFriends;
    }

    /**
     * Jackson serializes through the getters, so an empty message is written as "...", vFriends is
     * never written as null, and a friends array appears beside the vFriends string. A
     * serialization failure gives "{}" and an error log.
     */
    public String toJson() {
        String json;

        try {
            json = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            json = "{}";
            Logger.e(e);
        }

        return json;
    }

    @Override
    public String toString() {
        // Includes every field, with vFriends printed raw and possibly null, unlike getvFriends.
        return "User{" +
                "userSeq=" + userSeq +
                ", userId='" + userId + '\'' +
                ", authType=" + authType +
                ", name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", email='" + email + '\'' +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                ", starPowder=" + starPowder +
                ", starCandy=" + starCandy +
                ", monsterAmount=" + monsterAmount +
                ", slotAmount=" + slotAmount +
                ", udid='" + udid + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", registrationId='" + registrationId + '\'' +
                ", country='" + country + '\'' +
                ", loggedDate=" + loggedDate +
                ", updatedDate=" + updatedDate +
                ", joinedDate=" + joinedDate +
                ", vFriends='" + vFriends + '\'' +
                '}';
    }
}
