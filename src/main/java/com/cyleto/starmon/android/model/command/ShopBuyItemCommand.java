/*
 * Request to buy the item itemId with a PayingMethod and an amount, on top of BaseCommand's
 * credentials. Both argument-taking constructors take credentials from the stored user through the
 * implicit BaseCommand() call.
 */
package com.cyleto.starmon.android.model.command;

import com.cyleto.starmon.android.model.common.PayingMethod;

public class ShopBuyItemCommand extends BaseCommand {

    private String itemId;

    private PayingMethod payingMethod;

    /**
     * Boxed, so it can hold null. It starts at 1, which the no-argument and two-argument
     * constructors keep. The three-argument constructor and the setter overwrite it, with null
     * too.
     */
    private Integer amount = 1;

    public ShopBuyItemCommand() {
    }

    public ShopBuyItemCommand(String itemId, PayingMethod payingMethod) {
        this.itemId = itemId;
        this.payingMethod = payingMethod;
    }

    public ShopBuyItemCommand(String itemId, PayingMethod payingMethod, Integer amount) {
        this.itemId = itemId;
        this.payingMethod = payingMethod;
        this.amount = amount;
    }

    public Integer getAmount() {
        return amount;
    }

    public String getItemId() {
        return itemId;
    }

    public PayingMethod getPayingMethod() {
        return payingMethod;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPayingMethod(PayingMethod payingMethod) {
        this.payingMethod = payingMethod;
    }

    @Override
    public String toString() {
        return "ShopBuyItemCommand{" +
                "itemId='" + itemId + '\'' +
                ", payingMethod=" + payingMethod +
                ", amount=" + amount +
                '}';
    }

}
