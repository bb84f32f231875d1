/*
 * Holds the user id, access token, device id and language that every command subclass carries. The
 * no-argument constructor fills them from the user record kept encrypted in shared preferences.
 * The other constructors take them from the caller. Subclass constructors that do not call super
 * explicitly run the no-argument path, so they read preferences when the object is built.
 */
package com.cyleto.starmon.android.model.command;

import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.SimpleEncryptor;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;

import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

public class BaseCommand {

    private String userId;
    private String accessToken;
    private String udid;
    private String language;

    public BaseCommand() {
        // An empty default means no user is stored. In that case all four fields, language
        // included, stay null, and only a log line records it.
        final String encUser = BaseSharedPreference.getInstance().getString(StringKeySet.user, "");
        if(encUser.length() > 0) {
            // The stored value is decrypted before User parses it, so whatever writes this
            // preference must store it in SimpleEncryptor's form.
            final User user = User.getInstance(SimpleEncryptor.decrypt(encUser));
            userId = user.getUserId();
            accessToken = user.getAccessToken();
            udid = user.getUdid();
            language = StarMonApplication.getStarMonApplication().getLocale();
        } else {
            Logger.et(BaseCommand.class.getSimpleName(), "No have user data!");
        }
    }

    public BaseCommand(String userId, String accessToken, String udid) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.udid = udid;

        // Language comes from the application's current locale, unlike the four-argument
        // constructor, where the caller supplies it.
        this.language = StarMonApplication.getStarMonApplication().getLocale();
    }

    public BaseCommand(String userId, String accessToken, String udid, String language) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.udid = udid;
        this.language = language;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getLanguage() {
        return language;
    }

    public String getUdid() {
        return udid;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "BaseCommand{" +
                "userId='" + userId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", udid='" + udid + '\'' +
                '}';
    }

}
