/*
 * Plain data holder bound by Jackson: the no-argument constructor and setters fill it from JSON,
 * unknown keys are dropped, and the name is kept as its raw multi-language string while
 * getMonsterName resolves one language on each call. Nothing here checks ranges, so prices, growth
 * weight and required version may hold any int, including zero or negative values.
 */
package com.cyleto.starmon.android.model;

import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.model.common.Country;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ignoreUnknown lets a payload carry extra keys without failing the read; those keys are
 * discarded, so they are gone if this object is written back out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Monster {
    private String monsterId;
    @JsonProperty
    private String monsterName;
    private int priceStarPowder;
    private int priceStarCandy;
    private int growthWeight;
    private int requireVersion;
    private Date registrationDate;

    /**
     * Jackson needs this empty constructor to create the object before calling the setters.
     */
    public Monster() {

    }

    /**
     * Argument order is candy then powder, the reverse of the field order; growthWeight and
     * requireVersion stay 0 and registrationDate stays null.
     */
    public Monster(String monsterId, String monsterName, int priceStarCandy, int priceStarPowder) {
        this.monsterId = monsterId;
        this.monsterName = monsterName;
        this.priceStarCandy = priceStarCandy;
        this.priceStarPowder = priceStarPowder;
    }

    public int getGrowthWeight() {
        return growthWeight;
    }

    public String getMonsterId() {
        return monsterId;
    }

    /**
     * monsterName holds a JSON object keyed by Country constant names. The app locale is
     * upper-cased and mapped through Country.findByName, and that constant's name picks the entry.
     * A missing key gives an empty string. Text that is not JSON is returned unchanged, with a
     * warning logged, and so is null. JSON is written from the field, so every language is kept.
     */
    @JsonIgnore
    public String getMonsterName() {
        String name;
        try {
            name = monsterName == null ? null : new JSONObject(monsterName).optString(Country.findByName(StarMonApplication.getStarMonApplication().getLocale().toUpperCase()).name());
        } catch (JSONException e) {
            name = monsterName;
            Logger.w(e);
        }
        return name;
    }

    public int getPriceStarCandy() {
        return priceStarCandy;
    }

    public int getPriceStarPowder() {
        return priceStarPowder;
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    public int getRequireVersion() {
        return requireVersion;
    }

    public void setGrowthWeight(int growthWeight) {
        this.growthWeight = growthWeight;
    }

    public void setMonsterId(String monsterId) {
        this.monsterId = monsterId;
    }

    public void setMonsterName(String monsterName) {
        this.monsterName = monsterName;
    }

    public void setPriceStarCandy(int priceStarCandy) {
        this.priceStarCandy = priceStarCandy;
    }

    public void setPriceStarPowder(int priceStarPowder) {
        this.priceStarPowder = priceStarPowder;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setRequireVersion(int requireVersion) {
        this.requireVersion = requireVersion;
    }

    @Override
    public String toString() {
        // Prints the raw monsterName field, so the output shows the whole multi-language string
        // rather than the localized name.
        return "Monster{" +
                "monsterId='" + monsterId + '\'' +
                ", monsterName='" + monsterName + '\'' +
                ", priceStarPowder=" + priceStarPowder +
                ", priceStarCandy=" + priceStarCandy +
                ", growthWeight=" + growthWeight +
                ", requireVersion=" + requireVersion +
                ", registrationDate=" + registrationDate +
                '}';
    }
}
