/*
 * Request naming the monster userMonsterId to sell, with credentials read from the stored user
 * through the implicit BaseCommand() call.
 */
package com.cyleto.starmon.android.model.command;

public class ShopSellMonsterCommand extends BaseCommand {

    /**
     * Boxed Long, so it stays null rather than 0 until it is set.
     */
    private Long userMonsterId;

    public ShopSellMonsterCommand() {
    }

    public ShopSellMonsterCommand(Long userMonsterId) {
        this.userMonsterId = userMonsterId;
    }

    public Long getUserMonsterId() {
        return userMonsterId;
    }

    public void setUserMonsterId(Long userMonsterId) {
        this.userMonsterId = userMonsterId;
    }

    @Override
    public String toString() {
        return "ShopSellMonsterCommand{" +
                "userMonsterId=" + userMonsterId +
                '}';
    }

}
