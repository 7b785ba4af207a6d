/*
 * Holds the attachment id and URL returned for an upload; SettingRepository.uploadFile hands only
 * getAnnexId to its callback.
 */
package com.evmevik.dataoffice1.ui.my.model.bean;

/**
 * 上传文件返回数据
 */
public class UploadFileBean {

    private String annexId;
    private String url;

    public String getAnnexId() {
        return annexId;
    }

    public void setAnnexId(String annexId) {
        this.annexId = annexId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
