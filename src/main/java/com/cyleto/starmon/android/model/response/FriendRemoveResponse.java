/*
 * Holds the reply to removing a friend: the vFriends string plus the Friend that was removed, as a
 * bean with a no-argument constructor, getters and setters.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.Friend;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendRemoveResponse {
    private String vFriends;
    private Friend removedFriend;

    public FriendRemoveResponse() {
    }

    public FriendRemoveResponse(String vFriends, Friend removedFriend) {
        this.vFriends = vFriends;
        this.removedFriend = removedFriend;
    }

    public Friend getRemovedFriend() {
        return removedFriend;
    }

    /**
     * Named getvFriends so the bean property stays vFriends, matching the field and setter, with
     * the same naming as the friend-add response.
     */
    public String getvFriends() {
        return vFriends;
    }

    public void setRemovedFriend(Friend removedFriend) {
        this.removedFriend = removedFriend;
    }

    public void setvFriends(String vFriends) {
        this.vFriends = vFriends;
    }

    @Override
    public String toString() {
        return "FriendAddResponse{" +
                "vFriends='" + vFriends + '\'' +
                ", removedFriend=" + removedFriend +
                '}';
    }
}
