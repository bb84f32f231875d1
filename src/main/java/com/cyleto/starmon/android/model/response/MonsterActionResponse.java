/*
 * Describes the outcome of an action on a user monster: a success flag, the remaining time, the
 * monster's state, the user who last performed an action, and its cost. Unlike several sibling
 * responses it has no ignore-unknown annotation, so how extra JSON fields are treated depends on
 * the mapper's own settings.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;

public class MonsterActionResponse {
    /**
     * Not taken by the four-argument constructor, so it stays 0 unless setActionCost is called
     * afterwards.
     */
    private long actionCost;
    /**
     * Stays false, and remainedTime stays 0, when the no-argument constructor is used and no
     * setter runs.
     */
    private boolean status = false;
    private int remainedTime = 0;
    private UserMonster userMonster;
    private User lastPerformedUser;

    public MonsterActionResponse() {
    }

    public MonsterActionResponse(boolean status, int remainedTime, UserMonster monster, User lastPerformedUser) {
        this.status = status;
        this.remainedTime = remainedTime;
        this.userMonster = monster;
        this.lastPerformedUser = lastPerformedUser;
    }

    public long getActionCost() {
        return actionCost;
    }

    public User getLastPerformedUser() {
        return lastPerformedUser;
    }

    public int getRemainedTime() {
        return remainedTime;
    }

    public UserMonster getUserMonster() {
        return userMonster;
    }

    /**
     * The is-prefix on a boolean getter gives the bean property the name status.
     */
    public boolean isStatus() {
        return status;
    }

    public void setActionCost(long actionCost) {
        this.actionCost = actionCost;
    }

    public void setLastPerformedUser(User lastPerformedUser) {
        this.lastPerformedUser = lastPerformedUser;
    }

    public void setRemainedTime(int remainedTime) {
        this.remainedTime = remainedTime;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setUserMonster(UserMonster userMonster) {
        this.userMonster = userMonster;
    }

    @Override
    public String toString() {
        return "MonsterActionResponse{" +
                "status=" + status +
                ", remainedTime=" + remainedTime +
                ", userMonster=" + userMonster +
                ", lastPerformedUser=" + lastPerformedUser +
                ", actionCost=" + actionCost +
                '}';
    }
}
