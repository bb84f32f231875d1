/*
 * Single-field request body, built from a product id or left empty for setters to fill during
 * mapping.
 */
package com.cyleto.starmon.android.model.command;

/**
 * Request body naming the product (PaymentItem.value()) of a purchase or a candy exchange.
 */
public class PaymentCreateCommand extends BaseCommand {

    private String productId;

    public PaymentCreateCommand() {
    }

    public PaymentCreateCommand(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        // For logs; a missing product id shows as null inside the quotes.
        return "PaymentCreateCommand{" +
                "productId='" + productId + '\'' +
                '}';
    }
}
