/*
 * Meeting-code check result carrying only the room id.
 */
package com.evmevik.dataoffice1.remote.response;

/**
 * 会议码校验结果
 */
public class CheckMeetingResponse {
    private String roomId;

    public String getRoomId() {
        return roomId;
    }
}
