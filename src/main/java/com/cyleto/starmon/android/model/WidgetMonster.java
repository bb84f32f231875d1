/*
 * Converts a widget's monster snapshot to and from a JSON string, adding the app widget id and
 * ticket to the fields it inherits from UserMonster. getInstance reads each key with org.json and
 * turns non-empty date strings into dates through DateUtil. When org.json rejects the text,
 * getInstance parses the whole string again with Jackson. toJson writes the same keys, with dates
 * as "yyyy-MM-dd HH:mm:ss", so its output can be passed back to getInstance. Callers must handle a
 * null result from getInstance, which comes back when both parsers fail.
 */
package com.cyleto.starmon.android.model;

import com.cyleto.starmon.android.common.DateUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the Jackson fallback in getInstance skip keys that have no matching property instead of
 * failing on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetMonster extends UserMonster {

    private static final String TAG = WidgetMonster.class.getSimpleName();

    /**
     * Builds a WidgetMonster from JSON text and returns null only when both the org.json parse and
     * the Jackson parse fail. In the main path only the JSONObject constructor throws
     * JSONException, so the fallback runs when org.json cannot read the text as an object. Once
     * the object parses, every field is assigned, and absent keys give defaults.
     */
    public static WidgetMonster getInstance(String json) {

        WidgetMonster widgetMonster = null;

        try {

            // Throws JSONException for text that is not a JSON object, which sends control to the
            // Jackson fallback below.
            JSONObject obj = new JSONObject(json);

            widgetMonster = new WidgetMonster();
            // The opt getters never throw for a missing or mistyped key. They give 0 or an empty
            // string instead (null for vActionUsers), so a partial object still loads with defaults.
            widgetMonster.userMonsterId = obj.optLong("userMonsterId");
            widgetMonster.userId = obj.optString("userId");
            widgetMonster.monsterId = obj.optString("monsterId");
            widgetMonster.monsterName = obj.optString("monsterName");
            widgetMonster.monsterMessage = obj.optString("monsterMessage");
            widgetMonster.growthWeight = obj.optInt("growthWeight");
            widgetMonster.difficultWeight = obj.optInt("difficultWeight");
            widgetMonster.level = obj.optInt("level");
            widgetMonster.nextLevelExp = obj.optLong("nextLevelExp");
            widgetMonster.currentExp = obj.optLong("currentExp");
            widgetMonster.rareChance = obj.optLong("rareChance");
            widgetMonster.requireVersion = obj.optInt("requireVersion");
            widgetMonster.powderingCount = obj.optInt("powderingCount");
            widgetMonster.feedingCount = obj.optInt("feedingCount");
            widgetMonster.lovingCount = obj.optInt("lovingCount");
            widgetMonster.playingCount = obj.optInt("playingCount");

            // optString gives "" for an absent key, so the length check leaves the date unset
            // instead of handing an empty string to DateUtil. The same pattern repeats for each
            // date below. Example: toJson leaves out a null date, so reading its output gives ""
            // here and lastPowderingDate stays unset.
            String lastPowderingDateString = obj.optString("lastPowderingDate");
            if(lastPowderingDateString != null && lastPowderingDateString.length() > 0){
                widgetMonster.lastPowderingDate = new DateUtil(lastPowderingDateString).getDate();
            }

            String lastFeedingDateString = obj.optString("lastFeedingDate");
            if(lastFeedingDateString != null && lastFeedingDateString.length() > 0){
                widgetMonster.lastFeedingDate = new DateUtil(lastFeedingDateString).getDate();
            }

            String lastPlayingDateString = obj.optString("lastPlayingDate");
            if(lastPlayingDateString != null && lastPlayingDateString.length() > 0){
                widgetMonster.lastPlayingDate = new DateUtil(lastPlayingDateString).getDate();
            }

            widgetMonster.lastPowderingUserId = obj.optString("lastPowderingUserId");
            widgetMonster.lastFeedingUserId = obj.optString("lastFeedingUserId");
            widgetMonster.lastPlayingUserId = obj.optString("lastPlayingUserId");

            String buyingDateString = obj.optString("buyingDate");
            if(buyingDateString != null && buyingDateString.length() > 0){
                widgetMonster.buyingDate = new DateUtil(buyingDateString).getDate();
            }

            String widgetUpdatedDateString = obj.optString("widgetUpdatedDate");
            if(widgetUpdatedDateString != null && widgetUpdatedDateString.length() > 0){
                widgetMonster.widgetUpdatedDate = new DateUtil(widgetUpdatedDateString).getDate();
            }

            widgetMonster.vActionUsers = obj.optString("vActionUsers", null);
            widgetMonster.slotType = obj.optInt("slotType");

            // These two fields belong to this class and are read from the same keys that toJson
            // writes them under.
            widgetMonster.app_widget_id = obj.optInt("app_widget_id");
            widgetMonster.ticket = obj.optString("ticket");

        } catch (JSONException e) {
            // The exception is logged but not rethrown, so a string org.json rejects still gets a
            // second try with Jackson.
            Logger.w(e);

            try {
                // A fresh instance is parsed by Jackson; nothing from the partly filled widgetMonster above
                // is kept.
                widgetMonster = new ObjectMapper().readValue(json, WidgetMonster.class);
            } catch (IOException e2) {
                e2.printStackTrace();
                // Needed because a failed readValue never assigns, so widgetMonster would
                // otherwise still point at the instance partly filled before the JSONException.
                widgetMonster = null;
            }
        }

        return widgetMonster;

    }

    public int getAppWidgetId() {
        return app_widget_id;
    }

    public void setAppWidgetId(int app_widget_id) {
        this.app_widget_id = app_widget_id;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * Exposed as getAppWidgetId/setAppWidgetId, while toJson and getInstance use the key
     * "app_widget_id".
     */
    private int app_widget_id;
    private String ticket;



    @Override
    public String toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("userMonsterId", userMonsterId);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            // In org.json, put with a null value removes the key, so a null string field such as
            // userId is left out of the output rather than written as JSON null.
            object.put("userId", userId);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("monsterId", monsterId);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("monsterName", monsterName);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("monsterMessage", monsterMessage);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("growthWeight", growthWeight);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("difficultWeight", difficultWeight);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("level", level);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("nextLevelExp", nextLevelExp);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("currentExp", currentExp);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("rareChance", rareChance);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("requireVersion", requireVersion);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("powderingCount", powderingCount);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("feedingCount", feedingCount);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("lovingCount", lovingCount);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("playingCount", playingCount);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            // A null date takes the else branch, and put with null drops the key, so getInstance
            // later reads "" and leaves the date unset.
            if(lastPowderingDate != null) {
                // Formatted to whole seconds, so any milliseconds the Date holds are lost in a
                // toJson/getInstance round trip.
                object.put("lastPowderingDate", new DateUtil(lastPowderingDate).toStringByFormat("yyyy-MM-dd HH:mm:ss"));
            }else{
                object.put("lastPowderingDate", null);
            }
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            if(lastFeedingDate != null) {
                object.put("lastFeedingDate", new DateUtil(lastFeedingDate).toStringByFormat("yyyy-MM-dd HH:mm:ss"));
            }else{
                object.put("lastFeedingDate", null);
            }

        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            if(lastPlayingDate != null) {
                object.put("lastPlayingDate", new DateUtil(lastPlayingDate).toStringByFormat("yyyy-MM-dd HH:mm:ss"));
            }else{
                object.put("lastPlayingDate", null);
            }
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("lastPowderingUserId", lastPowderingUserId);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("lastFeedingUserId", lastFeedingUserId);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("lastPlayingUserId", lastPlayingUserId);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            if(buyingDate != null) {
                object.put("buyingDate", new DateUtil(buyingDate).toStringByFormat("yyyy-MM-dd HH:mm:ss"));
            }else{
                object.put("buyingDate", null);
            }
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            if(widgetUpdatedDate != null) {
                object.put("widgetUpdatedDate", new DateUtil(widgetUpdatedDate).toStringByFormat("yyyy-MM-dd HH:mm:ss"));
            }else{
                object.put("widgetUpdatedDate", null);
            }
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("vActionUsers", vActionUsers);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("slotType", slotType);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            // Written under "app_widget_id", the key getInstance reads back.
            object.put("app_widget_id", app_widget_id);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            object.put("ticket", ticket);
        } catch (JSONException e) {
            Logger.w(e);
        }

        return object.toString();

    }

    @Override
    public String toString() {
        // Shows only the inherited monster id and this class's two fields, not the full state that
        // toJson writes.
        return "WidgetMonster{" +
                "user_monster_id=" + getUserMonsterId() +
                ", app_widget_id=" + app_widget_id +
                ", ticket='" + ticket + '\'' +
                '}';
    }

}
