/*
 * Holds one item a user owns, bound by Jackson with unknown JSON properties ignored. The stored
 * name and message may be raw text or a JSON object keyed by country names. The getters pick the
 * entry for the app's current locale, which is upper-cased and passed through Country.findByName.
 * All other members read or write one field.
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

/**
 * 유저아이템 정보
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserItem {

    /**
     * 유저 정보
     */
    private String userId;
    /**
     * Kept as a long, though setUserItemId accepts only an int.
     */
    private long userItemId;

    /**
     * 아이템 정보
     */
    private String itemId;
    private String itemName;
    private String itemMessage;
    private Date buyingDate;

    /**
     * 상태 값 변화
     */
    private long effectAmount;
    private EffectType effectType;

    /**
     * 상태
     */
    private int amount;
    private int requireVersion;

    public UserItem() {
    }

    public UserItem(String itemName, String itemMessage) {
        this.itemName = itemName;
        this.itemMessage = itemMessage;
    }

    public int getAmount() {
        return amount;
    }

    public Date getBuyingDate() {
        return buyingDate;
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
     * A parse failure is logged and the raw text is returned. If the text is a JSON object with no
     * key for the current country, optString yields an empty string rather than the raw text.
     */
    public String getItemMessage() {
        try {
            JSONObject jsonObj = new JSONObject(itemMessage);
            return jsonObj.optString(Country.findByName(StarMonApplication.getStarMonApplication().getLocale().toUpperCase()).name());
        } catch (JSONException e) {
            Logger.w(e);
        }

        return itemMessage;
    }

    /**
     * Resolves the name the same way getItemMessage resolves the message, with the same fallback
     * to the raw stored text.
     */
    public String getItemName() {
        try {
            JSONObject jsonObj = new JSONObject(itemName);
            return jsonObj.optString(Country.findByName(StarMonApplication.getStarMonApplication().getLocale().toUpperCase()).name());
        } catch (JSONException e) {
            Logger.w(e);
        }

        return itemName;
    }

    public int getRequireVersion() {
        return requireVersion;
    }

    public String getUserId() {
        return userId;
    }

    public long getUserItemId() {
        return userItemId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBuyingDate(Date buyingDate) {
        this.buyingDate = buyingDate;
    }

    /**
     * The int argument is widened into the long field.
     */
    public void setEffectAmount(int effectAmount) {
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

    public void setRequireVersion(int requireVersion) {
        this.requireVersion = requireVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserItemId(int userItemId) {
        this.userItemId = userItemId;
    }

    /**
     * Prints the raw stored name and message, not the localized values the getters return, and
     * leaves out effectType and requireVersion.
     */
    @Override
    public String toString() {
        return "UserItem{" +
                "userItemId=" + userItemId +
                ", userId='" + userId + '\'' +
                ", itemId='" + itemId + '\'' +
                ", itemName='" + itemName + '\'' +
                ", itemMessage='" + itemMessage + '\'' +
                ", effectAmount=" + effectAmount +
                ", amount=" + amount +
                ", buyingDate=" + buyingDate +
                '}';
    }
}
