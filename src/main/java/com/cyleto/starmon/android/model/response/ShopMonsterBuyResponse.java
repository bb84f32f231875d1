/*
 * Reports a monster purchase from the shop: the updated user and the UserMonster bought. Both are
 * mutable fields, filled either by the two-argument constructor or by the setters.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;

/**
 * Without an ignore-unknown annotation, extra reply fields are handled as the mapper is
 * configured.
 */
public class ShopMonsterBuyResponse {
    private User user;
    private UserMonster boughtMonster;

    public ShopMonsterBuyResponse() {
    }

    public ShopMonsterBuyResponse(User user, UserMonster boughtMonster) {
        this.user = user;
        this.boughtMonster = boughtMonster;
    }

    public UserMonster getBoughtMonster() {
        return boughtMonster;
    }

    public User getUser() {
        return user;
    }

    public void setBoughtMonster(UserMonster boughtMonster) {
        this.boughtMonster = boughtMonster;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "ShopMonsterBuyResponse{" +
                "user=" + user +
                ", boughtMonster=" + boughtMonster +
                '}';
    }
}
