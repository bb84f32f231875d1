/*
 * Holds the string keys the app uses for intent extras, stored preferences and JSON fields as
 * constants, so every writer and reader of a key spells it the same way.
 */
package com.cyleto.starmon.android.common;

/**
 * Keys shared by bundles, preferences and JSON. Each value equals its name; id, name, email,
 * picture, data, url and message are also the keys of the Graph, server and push JSON.
 */
public class StringKeySet {
    /**
     * Changing a value leaves data stored under the old key unread; renaming only the constant
     * changes nothing at runtime.
     */
    public static final String accessToken = "accessToken";
    public static final String data = "data";
    public static final String email = "email";
    public static final String facebookUser = "facebookUser";
    public static final String facebookUserId = "facebookUserId";
    public static final String id = "id";
    public static final String last_updated_time = "last_updated_time";
    public static final String message = "message";
    public static final String name = "name";
    public static final String permission = "permission";
    public static final String picture = "picture";
    public static final String request_code = "request_code";
    public static final String url = "url";
    public static final String user = "user";
    public static final String userId = "userId";
    public static final String userMonster = "userMonster";
}
