/*
 * Location body sent for live tracking; a coordinate never set stays 0.0.
 */
package com.evmevik.dataoffice1.remote.request;

/**
 * 上传用户实时位置
 */
public class UploadTrackRequest {
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
