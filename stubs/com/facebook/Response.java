// Stand-in for the Facebook Android SDK 3.x class com.facebook.Response (not served here): the
// answer of a Graph call made by the Request stand-in.
package com.facebook;

import org.json.JSONObject;

public class Response {
    private final JSONObject graphObject;
    private final FacebookRequestError error;

    Response(JSONObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    /**
     * Null when the Graph call answered without an error.
     */
    public FacebookRequestError getError() {
        return error;
    }

    /**
     * Package-private here and giving a JSONObject, while the SDK's getGraphObject is public and
     * gives a GraphObject.
     */
    JSONObject getGraphObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "Response{graphObject=" + graphObject + ", error=" + error + "}";
    }
}
