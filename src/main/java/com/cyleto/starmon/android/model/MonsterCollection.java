/*
 * Tracks one user's progress with one monster: how many were bought, how many finished growing,
 * and a separate counter for each of six level tiers (10, 11, 12, 20, 21 and 22). Counters start
 * at zero in the constructors and rise one at a time through the increment methods, while the
 * setters let Jackson or a caller restore saved totals. getCollectCount turns the six tier
 * counters into the number of tiers reached, and getMonsterName localizes the stored name the same
 * way Monster does. The class implements Serializable, so every field must stay serializable; all
 * current fields are strings and primitives.
 */
package com.cyleto.starmon.android.model;

import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.model.common.Country;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MonsterCollection implements Serializable {
    private String userId;
    private String monsterId;
    @JsonProperty
    private String monsterName;

    private long buyingCount;
    private long growthCompleteCount;
    /**
     * getCollectCount looks only at whether each tier counter is above zero, not at its size.
     */
    private long level10GrowthCount;
    private long level11GrowthCount;
    private long level12GrowthCount;
    private long level20GrowthCount;
    private long level21GrowthCount;
    private long level22GrowthCount;

    private int requireVersion;
    /**
     * Passed through as given; no method here reads or derives it, and the two shorter
     * constructors leave it null.
     */
    private String vCollectedRank;

    public MonsterCollection() {

    }

    /**
     * Chains to the full constructor with a null name and rank, so getMonsterName returns null for
     * this object until setMonsterName is called.
     */
    public MonsterCollection(String userId, String monsterId, int requireVersion) {
        this(userId, monsterId, null, requireVersion, null);
    }

    public MonsterCollection(String userId, String monsterId, String monsterName, int requireVersion) {
        this(userId, monsterId, monsterName, requireVersion, null);
    }

    /**
     * Every counter is set to zero, the value a long field already has, so a new record always
     * reports a collect count of 0.
     */
    public MonsterCollection(String userId, String monsterId, String monsterName, int requireVersion, String vCollectedRank) {
        this.userId = userId;
        this.monsterId = monsterId;
        this.monsterName = monsterName;
        this.buyingCount = 0;
        this.growthCompleteCount = 0;
        this.level10GrowthCount = 0;
        this.level11GrowthCount = 0;
        this.level12GrowthCount = 0;
        this.level20GrowthCount = 0;
        this.level21GrowthCount = 0;
        this.level22GrowthCount = 0;
        this.requireVersion = requireVersion;
        this.vCollectedRank = vCollectedRank;
    }

    public long getBuyingCount() {
        return buyingCount;
    }

    @JsonIgnore
    public long getCollectCount() {
        // Counts the tiers with a positive counter, giving 0 to 6. For example, level10 at 3,
        // level20 at 1 and the rest at 0 give 2: how often a tier was reached does not matter, and
        // buyingCount and growthCompleteCount are not counted. A negative value set through a
        // setter counts as not reached.
        long collectCount = 0;

        if (level10GrowthCount > 0) collectCount++;
        if (level11GrowthCount > 0) collectCount++;
        if (level12GrowthCount > 0) collectCount++;
        if (level20GrowthCount > 0) collectCount++;
        if (level21GrowthCount > 0) collectCount++;
        if (level22GrowthCount > 0) collectCount++;

        return collectCount;
    }

    public long getGrowthCompleteCount() {
        return growthCompleteCount;
    }

    public long getLevel10GrowthCount() {
        return level10GrowthCount;
    }

    public long getLevel11GrowthCount() {
        return level11GrowthCount;
    }

    public long getLevel12GrowthCount() {
        return level12GrowthCount;
    }

    public long getLevel20GrowthCount() {
        return level20GrowthCount;
    }

    public long getLevel21GrowthCount() {
        return level21GrowthCount;
    }

    public long getLevel22GrowthCount() {
        return level22GrowthCount;
    }

    public String getMonsterId() {
        return monsterId;
    }

    /**
     * Same lookup as in Monster: the entry keyed by the Country constant for the upper-cased app
     * locale. It is empty when that key is absent, and the raw string when the value is not JSON
     * or null. JSON is written from the field, so every language is kept.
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

    public int getRequireVersion() {
        return requireVersion;
    }

    public String getUserId() {
        return userId;
    }

    public String getvCollectedRank() {
        return vCollectedRank;
    }

    /**
     * No upper bound is checked; past Long.MAX_VALUE the counter wraps to a negative value, which
     * getCollectCount would treat as not reached.
     */
    public void incrementBuyingCount() {
        this.buyingCount++;
    }

    public void incrementGrowthCompleteCount() {
        this.growthCompleteCount++;
    }

    /**
     * Raising a tier counter leaves growthCompleteCount and the other tiers unchanged.
     */
    public void incrementLevel10GrowthCount() {
        this.level10GrowthCount++;
    }

    public void incrementLevel11GrowthCount() {
        this.level11GrowthCount++;
    }

    public void incrementLevel12GrowthCount() {
        this.level12GrowthCount++;
    }

    public void incrementLevel20GrowthCount() {
        this.level20GrowthCount++;
    }

    public void incrementLevel21GrowthCount() {
        this.level21GrowthCount++;
    }

    public void incrementLevel22GrowthCount() {
        this.level22GrowthCount++;
    }

    /**
     * Setters take any value, including negatives, with no link between counters; Jackson uses
     * them when restoring a saved record.
     */
    public void setBuyingCount(long buyingCount) {
        this.buyingCount = buyingCount;
    }

    public void setGrowthCompleteCount(long growthCompleteCount) {
        this.growthCompleteCount = growthCompleteCount;
    }

    public void setLevel10GrowthCount(long level10GrowthCount) {
        this.level10GrowthCount = level10GrowthCount;
    }

    public void setLevel11GrowthCount(long level11GrowthCount) {
        this.level11GrowthCount = level11GrowthCount;
    }

    public void setLevel12GrowthCount(long level12GrowthCount) {
        this.level12GrowthCount = level12GrowthCount;
    }

    public void setLevel20GrowthCount(long level20GrowthCount) {
        this.level20GrowthCount = level20GrowthCount;
    }

    public void setLevel21GrowthCount(long level21GrowthCount) {
        this.level21GrowthCount = level21GrowthCount;
    }

    public void setLevel22GrowthCount(long level22GrowthCount) {
        this.level22GrowthCount = level22GrowthCount;
    }

    public void setMonsterId(String monsterId) {
        this.monsterId = monsterId;
    }

    public void setMonsterName(String monsterName) {
        this.monsterName = monsterName;
    }

    public void setRequireVersion(int requireVersion) {
        this.requireVersion = requireVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setvCollectedRank(String vCollectedRank) {
        this.vCollectedRank = vCollectedRank;
    }

    @Override
    public String toString() {
        // Shows the raw multi-language name string and the stored counters only; the derived
        // collect count is left out.
        return "MonsterCollection{" +
                "userId='" + userId + '\'' +
                ", monsterId='" + monsterId + '\'' +
                ", monsterName='" + monsterName + '\'' +
                ", buyingCount=" + buyingCount +
                ", growthCompleteCount=" + growthCompleteCount +
                ", level10GrowthCount=" + level10GrowthCount +
                ", level11GrowthCount=" + level11GrowthCount +
                ", level12GrowthCount=" + level12GrowthCount +
                ", level20GrowthCount=" + level20GrowthCount +
                ", level21GrowthCount=" + level21GrowthCount +
                ", level22GrowthCount=" + level22GrowthCount +
                ", requireVersion=" + requireVersion +
                ", vCollectedRank='" + vCollectedRank + '\'' +
                '}';
    }
}
