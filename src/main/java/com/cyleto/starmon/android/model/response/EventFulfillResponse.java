/*
 * Carries the result of fulfilling an event: the updated user plus the kind and amount of reward
 * granted. It is a mutable bean with a no-argument constructor and setters, so a JSON mapper can
 * create it and then fill it field by field.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.common.RewardType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON fields are skipped instead of failing deserialization, so extra keys in a server
 * reply don't break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventFulfillResponse {
    private User user;
    private RewardType rewardType;
    /**
     * Primitive, so it reads 0 rather than null when the reply omits it or the no-argument
     * constructor is used.
     */
    private long rewardAmount;

    public EventFulfillResponse() {
    }

    public EventFulfillResponse(User user, RewardType rewardType, long rewardAmount) {
        this.user = user;
        this.rewardType = rewardType;
        this.rewardAmount = rewardAmount;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public RewardType getRewardType() {
        return rewardType;
    }

    public User getUser() {
        return user;
    }

    public void setRewardAmount(long rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setRewardType(RewardType rewardType) {
        this.rewardType = rewardType;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "EventFulfillResponse{" +
                "user=" + user +
                ", rewardType=" + rewardType +
                ", rewardAmount=" + rewardAmount +
                '}';
    }
}
