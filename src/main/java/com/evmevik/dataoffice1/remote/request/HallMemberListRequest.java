/*
 * Holds a hallId and a memberStatus string for one request, each stored as given through its
 * setter and null until set.
 */
package com.evmevik.dataoffice1.remote.request;

public class HallMemberListRequest {
    private String hallId;
    private String memberStatus;

    public String getHallId() {
        return hallId;
    }

    public void setHallId(String hallId) {
        this.hallId = hallId;
    }

    public String getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(String memberStatus) {
        this.memberStatus = memberStatus;
    }
}
