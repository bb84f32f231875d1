// Stand-in for the Play in-app billing v3 helper class IabResult (not served here; see IabHelper):
// the outcome of a billing step. Response 0 is success.
package com.cyleto.starmon.android.app.shop.play.util;

public class IabResult {
    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    @Override
    public String toString() {
        return "IabResult{response=" + response + ", message=" + message + "}";
    }
}
