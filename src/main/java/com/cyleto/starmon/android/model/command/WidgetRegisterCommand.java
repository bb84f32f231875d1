/*
 * Holds a single user monster id on top of BaseCommand, set either by the constructor or by the
 * setter.
 */
package com.cyleto.starmon.android.model.command;

public class WidgetRegisterCommand extends BaseCommand {

    /**
     * This is a primitive long, so a command built with the no-argument constructor carries 0,
     * never null.
     */
    private long userMonsterId;

    public WidgetRegisterCommand() {
    }

    public WidgetRegisterCommand(long userMonsterId) {
        this.userMonsterId = userMonsterId;
    }

    public long getUserMonsterId() {
        return userMonsterId;
    }

    public void setUserMonsterId(long userMonsterId) {
        this.userMonsterId = userMonsterId;
    }

    @Override
    public String toString() {
        return "WidgetRegisterCommand{" +
                "userMonsterId=" + userMonsterId +
                '}';
    }
}
