/*
 * Wrapper for a list of monsters on sale, filled from JSON through the empty constructor and
 * setMonsters.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.Monster;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The monsters the shop sells. Unknown JSON properties are ignored when it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopMonsterListResponse {
    private List<Monster> monsters;

    public ShopMonsterListResponse() {
    }

    public ShopMonsterListResponse(List<Monster> monsters) {
        this.monsters = monsters;
    }

    public List<Monster> getMonsters() {
        // Returns the stored list itself; it is null when the JSON has no monsters field, so
        // callers must check before iterating.
        return monsters;
    }

    public void setMonsters(List<Monster> monsters) {
        this.monsters = monsters;
    }

    @Override
    public String toString() {
        return "ShopMonsterListResponse{" +
                "monsters=" + monsters +
                '}';
    }
}
