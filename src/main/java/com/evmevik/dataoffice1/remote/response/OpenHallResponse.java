/*
 * Returns a pair of ids, mucId and hallId, as plain strings; each getter returns exactly what its
 * setter stored, or null.
 */
package com.evmevik.dataoffice1.remote.response;

public class OpenHallResponse {
    private String mucId;
    private String hallId;

    public String getMucId() {
        return mucId;
    }

    public void setMucId(String mucId) {
        this.mucId = mucId;
    }

    public String getHallId() {
        return hallId;
    }

    public void setHallId(String hallId) {
        this.hallId = hallId;
    }
}
