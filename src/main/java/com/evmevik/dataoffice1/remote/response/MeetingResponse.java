/*
 * Meeting details used for sign-in by scan: title, organizer, unit, address, start time, and
 * whether the current user is an attendee.
 */
package com.evmevik.dataoffice1.remote.response;

/**
 * 会议信息（扫码签到）
 */
public class MeetingResponse {
    private boolean mine; //是否参会人
    private String title;
    private String careateName; //发起人
    private String meettingUnit; //单位
    private String address;
    private String startTime;

    /**
     * mine is a primitive boolean, so a missing value reads as false, meaning not an attendee.
     */
    public boolean getMine() {
        return mine;
    }

    public String getTitle() {
        return title;
    }

    public String getCareateName() {
        return careateName;
    }

    public String getMeettingUnit() {
        return meettingUnit;
    }

    public String getAddress() {
        return address;
    }

    public String getStartTime() {
        return startTime;
    }
}
