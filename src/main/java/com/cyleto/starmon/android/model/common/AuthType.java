/*
 * Maps each sign-in provider constant to a fixed integer code and back.
 */
package com.cyleto.starmon.android.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum AuthType {
    FACEBOOK(0),
    KAKAOTALK(1),
    QIHOO360(2);

    private int value;

    AuthType(int value) {
        this.value = value;
    }

    /**
     * The switch maps 0 to FACEBOOK and 1 to KAKAOTALK; any other code, 2 included, leaves
     * authType null, so callers must handle a null result.
     */
    public static AuthType findByValue(int value) {
        AuthType authType = null;
        switch (value) {
            case 0:
                authType = FACEBOOK;
                break;
            case 1:
                authType = KAKAOTALK;
                break;
        }
        return authType;
    }

    public int getValue() {
        return value;
    }
}
