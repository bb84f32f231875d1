/*
 * Request body bean with one field; the empty constructor and setter let a JSON mapper fill it,
 * and the one-argument constructor builds a request directly.
 */
package com.cyleto.starmon.android.model.command;

/**
 * Request body that claims the reward of one event, named by its code (EventType.value()).
 */
public class EventFulfillCommand extends BaseCommand {

    private String eventCode;

    public EventFulfillCommand() {
    }

    public EventFulfillCommand(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    @Override
    public String toString() {
        // A null code prints as null inside the quotes.
        return "EventFulfillCommand{" +
                "eventCode='" + eventCode + '\'' +
                '}';
    }
}
