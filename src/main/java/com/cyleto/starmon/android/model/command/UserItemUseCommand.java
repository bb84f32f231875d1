/*
 * Pairs an item id with a monster id for an item-use request, with credentials read from the
 * stored user through the implicit BaseCommand() call. The monster id is a primitive long, so it
 * is 0 until set, unlike the boxed id in ShopSellMonsterCommand.
 */
package com.cyleto.starmon.android.model.command;

public class UserItemUseCommand extends BaseCommand {

    private long userMonsterId;

    private String itemId;

    public UserItemUseCommand() {
    }

    public UserItemUseCommand(long userMonsterId, String itemId) {
        this.userMonsterId = userMonsterId;
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    public long getUserMonsterId() {
        return userMonsterId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setUserMonsterId(long userMonsterId) {
        this.userMonsterId = userMonsterId;
    }

    @Override
    public String toString() {
        return "UserItemUseCommand{" +
                "userMonsterId=" + userMonsterId +
                ", itemId='" + itemId + '\'' +
                '}';
    }

}
