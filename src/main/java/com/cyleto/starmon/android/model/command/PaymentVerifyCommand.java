/*
 * Carries purchase details (payload, order id, product id and purchase token) plus BaseCommand's
 * credentials. Each constructor fills a different subset, so the one used decides which fields are
 * set and where credentials come from.
 */
package com.cyleto.starmon.android.model.command;

public class PaymentVerifyCommand extends BaseCommand{

    private String payload;

    private String orderId;

    private String productId;

    private String purchaseToken;

    public PaymentVerifyCommand() {
    }

    /**
     * Leaves productId and purchaseToken null and takes credentials from the stored user through
     * BaseCommand().
     */
    public PaymentVerifyCommand(String payload, String orderId) {
        this.payload = payload;
        this.orderId = orderId;
    }

    /**
     * Takes credentials from the caller and the language from the application locale through the
     * three-argument BaseCommand constructor.
     */
    public PaymentVerifyCommand(String userId, String accessToken, String udid, String payload, String orderId, String productId, String purchaseToken) {
        super(userId, accessToken, udid);
        this.payload = payload;
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    public String toString() {
        // Lists all four purchase fields, purchase token included, but none of the credentials.
        return "PaymentVerifyCommand{" +
                "payload='" + payload + '\'' +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                '}';
    }

}
