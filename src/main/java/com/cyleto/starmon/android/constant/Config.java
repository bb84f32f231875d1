package com.cyleto.starmon.android.constant;

/**
 * Server settings of the app.
 */
public class Config {
    /**
     * Base URL of the game server, scheme://host[:port] with no trailing slash. Set with the
     * system property "starmon.api.host"; read once, when RequestFactory loads.
     */
    public static final String API_HOST = System.getProperty("starmon.api.host", "http://127.0.0.1:8080");
}
