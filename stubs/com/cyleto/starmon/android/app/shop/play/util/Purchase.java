// Stand-in for the Play in-app billing v3 helper class Purchase (not served here; see IabHelper):
// a paid purchase of one sku.
package com.cyleto.starmon.android.app.shop.play.util;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String token;
    private final String developerPayload;

    Purchase(String sku, String orderId, String token, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", orderId=" + orderId + ", token=" + token
                + ", developerPayload=" + developerPayload + "}";
    }
}
