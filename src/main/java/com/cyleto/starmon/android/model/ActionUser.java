/*
 * Holds one record of a user action: who acted (id, name and profile image), a message, a
 * registration id and a MonsterAction, plus the time the record was made. Instances are
 * Serializable and can be mapped by Jackson. The no-argument constructor and the setters serve
 * JSON mapping, while the full constructor builds a new record locally.
 */
package com.cyleto.starmon.android.model;

import com.cyleto.starmon.android.model.common.MonsterAction;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * Unknown JSON properties are skipped instead of failing the mapping, so extra fields in incoming
 * data do not break reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionUser implements Serializable {


    private String userId;
    private String name;
    private String profileImgUrl;

    private String message;
    private String registrationId;
    private MonsterAction action;
    /**
     * Left null by the no-argument constructor; only the full constructor or setDate fills it.
     */
    private Date date;

    public ActionUser() {
    }

    /**
     * Stamps date with the device's current time at construction, so a record built here carries
     * its creation moment and not a value passed in.
     */
    public ActionUser(String userId, String name, String profileImgUrl, String message, String registrationId, MonsterAction action) {
        this.userId = userId;
        this.name = name;
        this.profileImgUrl = profileImgUrl;
        this.message = message;
        this.registrationId = registrationId;
        this.action = action;
        this.date = new Date();
    }

    public MonsterAction getAction() {
        return action;
    }

    public Date getDate() {
        return date;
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

    public String getRegistrationId() {
        return registrationId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAction(MonsterAction action) {
        this.action = action;
    }

    public void setDate(Date date) {
        this.date = date;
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

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "ActionUser{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                ", message='" + message + '\'' +
                ", registrationId='" + registrationId + '\'' +
                ", action=" + action +
                ", date=" + date +
                '}';
    }
}
