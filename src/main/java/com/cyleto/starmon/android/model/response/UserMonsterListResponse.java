/*
 * Bundles a user with a list of UserMonster entries so that one reply can carry both. The list is
 * held by reference and is null when the no-argument constructor is used.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;

import java.util.List;

public class UserMonsterListResponse {
    private User user;
    private List<UserMonster> userMonsters;

    public UserMonsterListResponse() {
    }

    public UserMonsterListResponse(User user, List<UserMonster> userMonsters) {
        this.user = user;
        this.userMonsters = userMonsters;
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns the stored list itself, so the caller and this object see the same changes.
     */
    public List<UserMonster> getUserMonsters() {
        return userMonsters;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserMonsters(List<UserMonster> userMonsters) {
        this.userMonsters = userMonsters;
    }

    @Override
    public String toString() {
        return "UserMonsterListResponse{" +
                "user=" + user +
                ", userMonsters=" + userMonsters +
                '}';
    }
}
