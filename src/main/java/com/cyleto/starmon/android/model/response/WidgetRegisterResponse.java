/*
 * Carries one ticket string between JSON and code: Jackson builds it with the no-argument
 * constructor and fills the field through setTicket, while the one-argument constructor serves
 * code that makes one directly.
 */
package com.cyleto.starmon.android.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The ticket of a newly registered widget, used to ask for its updates. Unknown JSON properties
 * are ignored when it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetRegisterResponse {
    private String ticket;

    public WidgetRegisterResponse() {
    }

    public WidgetRegisterResponse(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public String toString() {
        // A null ticket prints as ticket='null'.
        return "WidgetRegisterResponse{" +
                "ticket='" + ticket + '\'' +
                '}';
    }
}
