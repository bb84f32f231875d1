/*
 * Reports a monster sale: the user after the sale and the UserMonster kept as deletedMonster. Both
 * are carried by fields that the constructor or setters fill.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;

public class ShopMonsterSellResponse {
    private User user;
    private UserMonster deletedMonster;

    public ShopMonsterSellResponse() {
    }

    public ShopMonsterSellResponse(User user, UserMonster deletedMonster) {
        this.user = user;
        this.deletedMonster = deletedMonster;
    }

    public UserMonster getDeletedMonster() {
        return deletedMonster;
    }

    public User getUser() {
        return user;
    }

    public void setDeletedMonster(UserMonster deletedMonster) {
        this.deletedMonster = deletedMonster;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Delegates to the toString of User and UserMonster for the nested values, so the log
        // output depends on those classes.
        return "ShopMonsterSellResponse{" +
                "user=" + user +
                ", deletedMonster=" + deletedMonster +
                '}';
    }
}
