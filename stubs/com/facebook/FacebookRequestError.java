// Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookRequestError (not served
// here): the error a Graph call of the Request stand-in ended with (Response.getError()).
package com.facebook;

public class FacebookRequestError {
    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + message;
    }
}
