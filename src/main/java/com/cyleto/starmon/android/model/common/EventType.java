/*
 * Each event constant carries a lowercase string key, a string resource id for its display name,
 * and a category code: 0 for the share and first-action events, 1 for roulette and 2 for
 * propagate. fromString turns a key back into a constant. getTypeText turns the category code into
 * localized text through the application context that BaseApplication holds.
 */
package com.cyleto.starmon.android.model.common;

import com.cyleto.starmon.android.R;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.garleza.android.lib.app.BaseApplication;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum EventType {
    EVENT_SHARE_FACEBOOK("event_share_facebook", R.string.event_reward_slot_facebook_share, 0),
    EVENT_SHARE_KAKAOTALK("event_share_kakaotalk", R.string.event_reward_slot_kakaotalk, 0),
    EVENT_SHARE_KAKAOSTORY("event_share_kakaostory", R.string.event_reward_slot_kakaostory, 0),
    EVENT_FIRST_VISIT_COMMUNITY("event_first_visit_community", R.string.event_reward_slot_visit_community, 0),
    EVENT_FIRST_ADD_FAVORITE_FRIEND("event_first_add_favorite_friend", R.string.event_reward_slot_favorite_friend, 0),
    EVENT_FIRST_SEND_MESSAGE("event_first_send_message", R.string.event_reward_slot_send_message, 0),
    EVENT_ROULETTE_DAY("event_roulette_day", R.string.event_reward_dayily, 1),
    EVENT_ROULETTE_WEEK("event_roulette_week", R.string.event_reward_weekly, 1),
    EVENT_PROPAGATE_FACEBOOK("event_propagate_facebook", R.string.event_propagate_facebook, 2),
    EVENT_PROPAGATE_KAKAOSTORY("event_propagate_kakaostory", R.string.event_propagate_kakaostory, 2),
    ;

    /**
     * This string key is what fromString matches against and what value() returns.
     */
    private String value;
    private int nameRes;
    /**
     * getTypeText reads this category code; the constants use only 0, 1 and 2.
     */
    private int type;

    EventType(String value, int nameRes, int type) {
        this.value = value;
        this.nameRes = nameRes;
        this.type = type;
    }

    /**
     * Scans values() in order with a case-insensitive match, so "EVENT_ROULETTE_DAY" finds
     * EVENT_ROULETTE_DAY. A null or unmatched key returns null.
     */
    public static EventType fromString(String value) {
        if (value != null) {
            for (EventType event: EventType.values()) {
                if (value.equalsIgnoreCase(event.value)) {
                    return event;
                }
            }
        }
        return null;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getType() {
        return type;
    }

    /**
     * This needs BaseApplication's context to be available. A code outside 0 to 2 would get the
     * generic event_etc text.
     */
    public String getTypeText() {
        if (type == 0) { // slot events
            return BaseApplication.getBaseApplicationContext().getString(R.string.event_slot);
        } else if (type == 1) {
            return BaseApplication.getBaseApplicationContext().getString(R.string.event_roulette);
        } else if (type == 2) {
            return BaseApplication.getBaseApplicationContext().getString(R.string.event_propagate);
        }
        return BaseApplication.getBaseApplicationContext().getString(R.string.event_etc);
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return "EventType{" +
                "type=" + type +
                ", nameRes=" + nameRes +
                ", value='" + value + '\'' +
                '}';
    }
}
