/*
 * Mutable holder that pairs an uploaded file's id with a result message. Both values are given
 * together in the constructor and can be replaced later through the setters.
 */
package com.evmevik.dataoffice1.ui.my.model.bean;

/**
 * 上传文件结果Bean
 */
public class UploadFileResultBean {
    private String annexId; //文件ID
    private String resultMsg; //结果描述

    public UploadFileResultBean(String annexId, String resultMsg) {
        this.annexId = annexId;
        this.resultMsg = resultMsg;
    }

    public String getAnnexId() {
        return annexId;
    }

    public void setAnnexId(String annexId) {
        this.annexId = annexId;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
