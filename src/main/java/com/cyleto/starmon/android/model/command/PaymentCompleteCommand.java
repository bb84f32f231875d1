/*
 * Carries a payment's payload and order id with BaseCommand's credentials. Both constructors take
 * credentials from the stored user through the implicit BaseCommand() call. toString shows only
 * the two payment fields.
 */
package com.cyleto.starmon.android.model.command;

public class PaymentCompleteCommand extends BaseCommand {

    private String payload;

    private String orderId;

    public PaymentCompleteCommand() {
    }

    public PaymentCompleteCommand(String payload, String orderId) {
        this.payload = payload;
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayload() {
        return payload;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "PaymentCompleteCommand{" +
                "payload='" + payload + '\'' +
                ", orderId='" + orderId + '\'' +
                '}';
    }

}
