/*
 * Carries widget refresh data: updated monsters as a list and updated tickets as a map from Long
 * keys to strings. Both are filled by the constructor or the setters, and unknown JSON fields are
 * ignored during deserialization.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.UserMonster;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetUpdateResponse {
    /**
     * Package-private rather than private, so classes in this package can read and write these
     * fields directly.
     */
    List<UserMonster> updatedMonsters;
    /**
     * JSON object keys arrive as strings, and Jackson parses them into Long keys, so a non-numeric
     * key makes binding fail.
     */
    Map<Long, String> updatedTickets;

    public WidgetUpdateResponse() {
    }

    public WidgetUpdateResponse(List<UserMonster> updatedMonsters,
            Map<Long, String> updatedTickets) {
        this.updatedMonsters = updatedMonsters;
        this.updatedTickets = updatedTickets;
    }

    public List<UserMonster> getUpdatedMonsters() {
        return updatedMonsters;
    }

    public Map<Long, String> getUpdatedTickets() {
        return updatedTickets;
    }

    public void setUpdatedMonsters(List<UserMonster> updatedMonsters) {
        this.updatedMonsters = updatedMonsters;
    }

    public void setUpdatedTickets(Map<Long, String> updatedTickets) {
        this.updatedTickets = updatedTickets;
    }

    @Override
    public String toString() {
        return "WidgetUpdateResponse{" +
                "updatedMonsters=" + updatedMonsters +
                ", updatedTickets=" + updatedTickets +
                '}';
    }
}
