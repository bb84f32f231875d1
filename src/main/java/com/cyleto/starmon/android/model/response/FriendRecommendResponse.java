/*
 * Wrapper for a list of friends read from a server response; the mapper fills it through the empty
 * constructor and setFriends.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.Friend;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The friends recommended to a user. Unknown JSON properties are ignored when it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendRecommendResponse {
    private List<Friend> friends;

    public FriendRecommendResponse() {
    }

    public FriendRecommendResponse(List<Friend> friends) {
        this.friends = friends;
    }

    public List<Friend> getFriends() {
        // Returns the stored list itself, null if the JSON had no friends field; edits made
        // through it change this response.
        return friends;
    }

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
    }

    @Override
    public String toString() {
        return "FriendRecommendResponse{" +
                "friends=" + friends +
                '}';
    }
}
