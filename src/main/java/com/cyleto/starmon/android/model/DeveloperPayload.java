/*
 * Carries a purchase payload record: the user and product it belongs to, the payload string, the
 * order id and three timestamps for when it was issued, verified and completed. It has only the
 * implicit no-argument constructor plus setters, so every field starts null and is filled by
 * Jackson mapping or by setter calls.
 */
package com.cyleto.starmon.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * Unknown JSON properties are dropped instead of raising a mapping error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeveloperPayload {
    private String userId;
    private String productId;
    private String payload;
    private String orderId;
    /**
     * The three dates are independent; nothing here derives one from another or checks their
     * order.
     */
    private Date issuedDate;
    private Date verifiedDate;
    private Date completedDate;

    public Date getCompletedDate() {
        return completedDate;
    }

    public Date getIssuedDate() {
        return issuedDate;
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

    public String getUserId() {
        return userId;
    }

    public Date getVerifiedDate() {
        return verifiedDate;
    }

    public void setCompletedDate(Date completedDate) {
        this.completedDate = completedDate;
    }

    public void setIssuedDate(Date issuedDate) {
        this.issuedDate = issuedDate;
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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerifiedDate(Date verifiedDate) {
        this.verifiedDate = verifiedDate;
    }

    @Override
    public String toString() {
        return "DeveloperPayload{" +
                "userId='" + userId + '\'' +
                ", productId='" + productId + '\'' +
                ", payload='" + payload + '\'' +
                ", orderId='" + orderId + '\'' +
                ", issuedDate=" + issuedDate +
                ", verifiedDate=" + verifiedDate +
                ", completedDate=" + completedDate +
                '}';
    }
}
