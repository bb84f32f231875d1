/*
 * Describes a shop item: id, localized name and message, an effect type and amount, prices in star
 * powder and star candy, a registration date and a required version. The name and message may be
 * stored either as plain text or as a JSON object keyed by Country names. The getters parse the
 * stored text and pick the entry for the application's current locale. Text that is not a JSON
 * object is returned unchanged after a warning is logged.
 */
package com.cyleto.starmon.android.model;

import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.model.common.Country;
import com.cyleto.starmon.android.model.common.EffectType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {

    private String itemId;
    private String itemName;
    private String itemMessage;
    private EffectType effectType;
    private long effectAmount;
    private long priceStarPowder;
    private long priceStarCandy;
    private Date registrationDate;
    /**
     * The full constructor does not set this, so it stays 0 unless mapping or the setter fills it.
     */
    private int requireVersion;

    public Item() {
    }

    public Item(String itemId, String itemName, String itemMessage, EffectType effectType, long effectAmount, long priceStarPowder, long priceStarCandy, Date registrationDate) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemMessage = itemMessage;
        this.effectType = effectType;
        this.effectAmount = effectAmount;
        this.priceStarPowder = priceStarPowder;
        this.priceStarCandy = priceStarCandy;
        this.registrationDate = registrationDate;
    }

    public long getEffectAmount() {
        return effectAmount;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Uppercases the application locale, so "en" becomes "EN", looks it up through
     * Country.findByName and reads the entry under that constant's name. If the object lacks that
     * key, optString returns an empty string and not the raw text.
     */
    public String getItemMessage() {
        String returnValue = itemMessage;
        try {
            JSONObject jsonObject = new JSONObject(itemMessage);
            returnValue = jsonObject.optString(Country.findByName(StarMonApplication.getStarMonApplication().getLocale().toUpperCase()).name());
        } catch (JSONException je) {
            Logger.w(je);
        }
        return returnValue;
    }

    /**
     * Same lookup as getItemMessage: a plain "Sword" fails to parse and is returned as it is,
     * while a JSON object returns its entry for the current locale's Country name.
     */
    public String getItemName() {
        String returnValue = itemName;
        try {
            JSONObject jsonObject = new JSONObject(itemName);
            returnValue = jsonObject.optString(Country.findByName(StarMonApplication.getStarMonApplication().getLocale().toUpperCase()).name());
        } catch (JSONException je) {
            Logger.w(je);
        }
        return returnValue;
    }

    public long getPriceStarCandy() {
        return priceStarCandy;
    }

    public long getPriceStarPowder() {
        return priceStarPowder;
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    public int getRequireVersion() {
        return requireVersion;
    }

    public void setEffectAmount(long effectAmount) {
        this.effectAmount = effectAmount;
    }

    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemMessage(String itemMessage) {
        this.itemMessage = itemMessage;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * Takes an int that widens to the long field, so values outside the int range cannot be set
     * through this method.
     */
    public void setPriceStarCandy(int priceStarCandy) {
        this.priceStarCandy = priceStarCandy;
    }

    public void setPriceStarPowder(long priceStarPowder) {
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
        return "Item{" +
                "itemId='" + itemId + '\'' +
                ", itemName='" + itemName + '\'' +
                ", itemMessage='" + itemMessage + '\'' +
                ", effectType=" + effectType +
                ", effectAmount=" + effectAmount +
                ", priceStarPowder=" + priceStarPowder +
                ", priceStarCandy=" + priceStarCandy +
                ", registrationDate=" + registrationDate +
                '}';
    }
}
