/*
 * Wrapper for a single payload string read from a server response, filled through the empty
 * constructor and the setter.
 */
package com.cyleto.starmon.android.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The developer payload of a purchase; empty when a purchase did not verify. Unknown JSON
 * properties are ignored when it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeveloperPayloadResponse {
    private String payload;

    public DeveloperPayloadResponse() {
    }

    public DeveloperPayloadResponse(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        // Null when the JSON has no payload field, so callers that test only for empty text must
        // also handle null.
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "DeveloperPayloadResponse{" +
                "payload='" + payload + '\'' +
                '}';
    }
}
