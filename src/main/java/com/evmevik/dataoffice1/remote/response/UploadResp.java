/*
 * Locally built upload result holding only a status code, set through setStatus.
 */
package com.evmevik.dataoffice1.remote.response;

/**
 * 上传失败时本地交给页面的结果，如 {"status":502}
 */
public class UploadResp {
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
