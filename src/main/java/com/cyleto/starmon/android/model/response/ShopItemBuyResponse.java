/*
 * Pairs the user's state after a shop item purchase with the UserItem that was bought. It is a
 * plain bean with an empty constructor, an all-fields constructor, getters and setters.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserItem;

public class ShopItemBuyResponse {
    private User user;
    private UserItem boughtItem;

    public ShopItemBuyResponse() {
    }

    public ShopItemBuyResponse(User user, UserItem boughtItem) {
        this.user = user;
        this.boughtItem = boughtItem;
    }

    public UserItem getBoughtItem() {
        return boughtItem;
    }

    public User getUser() {
        return user;
    }

    public void setBoughtItem(UserItem boughtItem) {
        this.boughtItem = boughtItem;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Null fields print as null, so a partly filled response can still be logged.
        return "ShopItemBuyResponse{" +
                "user=" + user +
                ", boughtItem=" + boughtItem +
                '}';
    }
}
