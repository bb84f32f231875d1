// Stand-in for the gcm-server library class com.google.android.gcm.server.Result (not served
// here): what the Sender stand-in answers for one push.
package com.google.android.gcm.server;

public class Result {
    private final String messageId;
    private final String canonicalRegistrationId;
    private final String errorCodeName;

    Result(String messageId, String canonicalRegistrationId, String errorCodeName) {
        this.messageId = messageId;
        this.canonicalRegistrationId = canonicalRegistrationId;
        this.errorCodeName = errorCodeName;
    }

    /**
     * Null when the push was not delivered.
     */
    public String getMessageId() {
        return messageId;
    }

    public String getCanonicalRegistrationId() {
        return canonicalRegistrationId;
    }

    /**
     * Null when the push was delivered.
     */
    public String getErrorCodeName() {
        return errorCodeName;
    }

    @Override
    public String toString() {
        return "[ messageId=" + messageId + ", canonicalRegistrationId=" + canonicalRegistrationId
                + ", errorCodeName=" + errorCodeName + " ]";
    }
}
