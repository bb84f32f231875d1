// Stand-in for the Kakao Android SDK class com.kakao.APIErrorResult (not served here): why a
// request of the Kakao stand-ins failed.
package com.kakao;

public class APIErrorResult {
    private final String errorMessage;

    APIErrorResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "APIErrorResult{errorMessage=" + errorMessage + "}";
    }
}
