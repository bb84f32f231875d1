/*
 * Wraps a list of monster collections in one object, so a JSON reply with a collections array can
 * be bound through the no-argument constructor and setter.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.MonsterCollection;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MonsterCollectionListResponse {
    private List<MonsterCollection> collections;

    public MonsterCollectionListResponse() {
    }

    public MonsterCollectionListResponse(List<MonsterCollection> collections) {
        this.collections = collections;
    }

    /**
     * Returns the stored list reference itself, which is null until a constructor or setter
     * supplies one.
     */
    public List<MonsterCollection> getCollections() {
        return collections;
    }

    public void setCollections(List<MonsterCollection> collections) {
        this.collections = collections;
    }

    @Override
    public String toString() {
        return "MonsterCollectionListResponse{" +
                "collections=" + collections +
                '}';
    }
}
