/*
 * Wraps a single roomString, stored as given and null until its setter runs.
 */
package com.evmevik.dataoffice1.remote.response;

public class CallRoomResponse {
    private String roomString;

    public String getRoomString() {
        return roomString;
    }

    public void setRoomString(String roomString) {
        this.roomString = roomString;
    }
}
