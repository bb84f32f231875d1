/*
 * Request to buy the monster monsterId using a PayingMethod, with credentials from BaseCommand.
 * Both constructors read credentials from the stored user through the implicit BaseCommand() call.
 * toString shows only the monster id and the paying method.
 */
package com.cyleto.starmon.android.model.command;

import com.cyleto.starmon.android.model.common.PayingMethod;

public class ShopBuyMonsterCommand extends BaseCommand {

    private String monsterId;

    private PayingMethod payingMethod;

    public ShopBuyMonsterCommand() {
    }

    public ShopBuyMonsterCommand(String monsterId, PayingMethod payingMethod) {
        this.monsterId = monsterId;
        this.payingMethod = payingMethod;
    }

    public String getMonsterId() {
        return monsterId;
    }

    public PayingMethod getPayingMethod() {
        return payingMethod;
    }

    public void setMonsterId(String monsterId) {
        this.monsterId = monsterId;
    }

    public void setPayingMethod(PayingMethod payingMethod) {
        this.payingMethod = payingMethod;
    }

    @Override
    public String toString() {
        return "ShopBuyMonsterCommand{" +
                "monsterId='" + monsterId + '\'' +
                ", payingMethod=" + payingMethod +
                '}';
    }

}
