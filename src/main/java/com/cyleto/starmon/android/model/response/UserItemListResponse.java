/*
 * Wrapper for the list of a user's items, filled from JSON through the empty constructor and
 * setItems.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.UserItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The items a user owns. Unknown JSON properties are ignored when it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserItemListResponse {
    private List<UserItem> items;

    public UserItemListResponse() {
    }

    public UserItemListResponse(List<UserItem> items) {
        this.items = items;
    }

    public List<UserItem> getItems() {
        // Null if the JSON has no items field; the list is returned as stored, not copied.
        return items;
    }

    public void setItems(List<UserItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "UserItemListResponse{" +
                "items=" + items +
                '}';
    }
}
