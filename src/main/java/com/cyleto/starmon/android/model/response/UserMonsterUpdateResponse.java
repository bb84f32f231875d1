/*
 * Wraps the single UserMonster returned after an update. It has an empty constructor and a setter
 * for binding, and a one-argument constructor for direct creation.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.UserMonster;

public class UserMonsterUpdateResponse {
    private UserMonster userMonster;

    public UserMonsterUpdateResponse() {
    }

    public UserMonsterUpdateResponse(UserMonster userMonster) {
        this.userMonster = userMonster;
    }

    public UserMonster getUserMonster() {
        return userMonster;
    }

    public void setUserMonster(UserMonster userMonster) {
        this.userMonster = userMonster;
    }

    @Override
    public String toString() {
        // Prints userMonster=null when nothing has been set.
        return "UserMonsterUpdateResponse{" +
                "userMonster=" + userMonster +
                '}';
    }
}
