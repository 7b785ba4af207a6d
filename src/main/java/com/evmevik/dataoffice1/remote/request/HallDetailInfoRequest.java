/*
 * Groups the three identifiers hallId, mucId and ticketId for one request; each is a plain string
 * with a getter and setter, stored unchanged, and null until set.
 */
package com.evmevik.dataoffice1.remote.request;

public class HallDetailInfoRequest {
    private String hallId;
    private String mucId;
    private String ticketId;

    public String getHallId() {
        return hallId;
    }

    public void setHallId(String hallId) {
        this.hallId = hallId;
    }

    public String getMucId() {
        return mucId;
    }

    public void setMucId(String mucId) {
        this.mucId = mucId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }
}
