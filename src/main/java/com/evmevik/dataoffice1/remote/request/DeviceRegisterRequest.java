/*
 * Carries an umengDeviceId and an applicationId as plain strings with getters and setters; values
 * are stored unchanged and stay null until their setter runs.
 */
package com.evmevik.dataoffice1.remote.request;

public class DeviceRegisterRequest {

    private String umengDeviceId;
    private String applicationId;

    public String getUmengDeviceId() {
        return umengDeviceId;
    }

    public void setUmengDeviceId(String umengDeviceId) {
        this.umengDeviceId = umengDeviceId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
