/*
 * Single-field request body wrapping a list of ticket strings; the list is held by reference, not
 * copied.
 */
package com.cyleto.starmon.android.model.command;

import java.util.List;

/**
 * Request body with the tickets of the installed widgets.
 */
public class WidgetUpdateCommand extends BaseCommand {

    private List<String> tickets;

    public WidgetUpdateCommand() {
    }

    public WidgetUpdateCommand(List<String> tickets) {
        // Changes the caller makes to the list later show in this command and in its toString.
        this.tickets = tickets;
    }

    public List<String> getTickets() {
        return tickets;
    }

    public void setTickets(List<String> tickets) {
        this.tickets = tickets;
    }

    @Override
    public String toString() {
        return "WidgetUpdateCommand{" +
                "tickets=" + tickets +
                '}';
    }
}
