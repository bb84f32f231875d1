/*
 * Wrapper for one user object read from a server response through the empty constructor and
 * setUser.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.User;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user the server returns after a register, update, search or payment. Unknown JSON properties
 * are ignored when it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserResponse {
    private User user;

    public UserResponse() {
    }

    public UserResponse(User user) {
        this.user = user;
    }

    public User getUser() {
        // Null when the response has no user field; every call returns the same User instance.
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "UserResponse{" +
                "user=" + user +
                '}';
    }
}
