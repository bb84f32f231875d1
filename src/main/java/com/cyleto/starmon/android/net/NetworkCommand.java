/*
 * Builds Facebook Graph GET requests for the current user's profile and friends and queues them.
 * Each public method gets a JSON request from getRequest, which also records the URL and method on
 * the listener. It then adds the access token and a fields parameter and hands the request to
 * execute, which queues it on the shared VolleyManager instance.
 */
package com.cyleto.starmon.android.net;

import com.android.volley.Request;
import com.cyleto.starmon.android.common.StringKeySet;

import net.garleza.android.lib.net.CommonRequest;
import net.garleza.android.lib.net.ResponseListener;
import net.garleza.android.lib.net.VolleyManager;
import net.garleza.android.lib.util.BaseSharedPreference;

import org.json.JSONObject;

public class NetworkCommand {

    /**
     * Read once at class load from the starmon.graph.host system property, so an override must be
     * set before this class is first used.
     */
    private static final String FACEBOOK_HOST = System.getProperty("starmon.graph.host", "https://graph.facebook.com/v1.0");
    private static final String FACEBOOK_ME = String.format("%s%s", FACEBOOK_HOST, "/me");
    private static final String FACEBOOK_FRIENDS = String.format("%s%s", FACEBOOK_HOST, "/me");

    private static void execute(Request request) {
        VolleyManager.getInstance().addRequest(request);
    }

    public static void facebookAboutMe(ResponseListener l) {
        // Uses the stored accessToken preference, falling back to the given default when none is
        // stored; facebookFriends takes its token from the caller instead.
        String token = BaseSharedPreference.getInstance().getString(StringKeySet.accessToken, "");
        CommonRequest<JSONObject> request = getRequest(Request.Method.GET, FACEBOOK_ME, l);
        request.putParam("access_token", token);
        request.putParam("fields", "id,name,email,picture.width(500).height(500)");
        execute(request);
    }

    public static void facebookFriends(ResponseListener l, String token) {
        CommonRequest<JSONObject> request = getRequest(Request.Method.GET, FACEBOOK_FRIENDS, l);
        request.putParam("access_token", token);
        request.putParam("fields", "friends{id,name,email,picture.width(500).height(500)}");
        execute(request);
    }

    private static CommonRequest<JSONObject> getRequest(
            int method,
            String url,
            ResponseListener<JSONObject> l
    ) {
        // The same listener gets the URL and method and serves as both the success callback and
        // the error callback.
        l.setUrl(url);
        l.setMethod(method);
        return CommonRequest.getJSONObjectRequest(
                method,
                url,
                l, l
        );
    }
}
