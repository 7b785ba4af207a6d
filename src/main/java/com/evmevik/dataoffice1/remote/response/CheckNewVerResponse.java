/*
 * Update-check result with the remote version code, APK address, description and upgrade mode;
 * versionCode reads 0 when absent.
 */
package com.evmevik.dataoffice1.remote.response;

/**
 * 版本检测结果
 */
public class CheckNewVerResponse {
    private int versionCode;
    private String apkUrl;
    private String pushMode; //01：强制升级 02：可选升级
    private String description;

    public int getVersionCode() {
        return versionCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getPushMode() {
        return pushMode;
    }

    public String getDescription() {
        return description;
    }
}
