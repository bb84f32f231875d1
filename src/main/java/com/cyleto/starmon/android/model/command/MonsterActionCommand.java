/*
 * Carries a MonsterAction for the monster identified by userMonsterId, along with a target user
 * id, a target registration id and a message. Both constructors rely on the implicit BaseCommand()
 * call, so credentials come from the user stored in preferences.
 */
package com.cyleto.starmon.android.model.command;

import com.cyleto.starmon.android.model.common.MonsterAction;

public class MonsterActionCommand extends BaseCommand {

    private String targetUserId;

    private String targetRegistrationId;

    /**
     * A primitive long, so an unset id is 0 rather than null.
     */
    private long userMonsterId;

    private MonsterAction monsterAction;

    private String message;

    public MonsterActionCommand() {
    }

    public MonsterActionCommand(String targetUserId, String targetRegistrationId, long userMonsterId, MonsterAction monsterAction, String message) {
        this.targetUserId = targetUserId;
        this.targetRegistrationId = targetRegistrationId;
        this.userMonsterId = userMonsterId;
        this.monsterAction = monsterAction;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public MonsterAction getMonsterAction() {
        return monsterAction;
    }

    public String getTargetRegistrationId() {
        return targetRegistrationId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public long getUserMonsterId() {
        return userMonsterId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMonsterAction(MonsterAction monsterAction) {
        this.monsterAction = monsterAction;
    }

    public void setTargetRegistrationId(String targetRegistrationId) {
        this.targetRegistrationId = targetRegistrationId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setUserMonsterId(long userMonsterId) {
        this.userMonsterId = userMonsterId;
    }

    @Override
    public String toString() {
        // Prints message under the label "message_detail" and leaves out targetRegistrationId and
        // the inherited credentials, so a log search for "message=" will not find it.
        return "MonsterActionCommand{" +
                "targetUserId='" + targetUserId + '\'' +
                ", userMonsterId=" + userMonsterId +
                ", monsterAction=" + monsterAction +
                ", message_detail='" + message + '\'' +
                '}';
    }

}
