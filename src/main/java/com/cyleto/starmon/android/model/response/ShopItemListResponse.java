/*
 * Wrapper for a list of shop items, read from JSON through the empty constructor and setItems.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.Item;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The items the shop sells. Unknown JSON properties are ignored when it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopItemListResponse {
    private List<Item> items;

    public ShopItemListResponse() {
    }

    public ShopItemListResponse(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        // Null when the JSON has no items field, not an empty list; the list returned is the one
        // stored.
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "ShopItemListResponse{" +
                "items=" + items +
                '}';
    }
}
