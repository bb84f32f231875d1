/*
 * Holds the reply to adding a friend: a string value named vFriends and the Friend that was added,
 * exposed through getters and setters for JSON binding.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.Friend;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendAddResponse {
    private String vFriends;
    private Friend addedFriend;

    public FriendAddResponse() {
    }

    public FriendAddResponse(String vFriends, Friend addedFriend) {
        this.vFriends = vFriends;
        this.addedFriend = addedFriend;
    }

    public Friend getAddedFriend() {
        return addedFriend;
    }

    /**
     * The lowercase v after get makes a bean-based mapper such as Jackson read the property as
     * vFriends; renaming it to getVFriends would change the expected key to vfriends.
     */
    public String getvFriends() {
        return vFriends;
    }

    public void setAddedFriend(Friend addedFriend) {
        this.addedFriend = addedFriend;
    }

    public void setvFriends(String vFriends) {
        this.vFriends = vFriends;
    }

    @Override
    public String toString() {
        return "FriendAddResponse{" +
                "vFriends='" + vFriends + '\'' +
                ", addedFriend=" + addedFriend +
                '}';
    }
}
