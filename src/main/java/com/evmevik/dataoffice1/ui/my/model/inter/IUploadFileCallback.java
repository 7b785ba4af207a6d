/*
 * onSuccess carries the server's attachment id; onFailed carries a size, server or retry message.
 */
package com.evmevik.dataoffice1.ui.my.model.inter;

/**
 * 上传文件回调接口
 */
public interface IUploadFileCallback {
    void onSuccess(boolean isSuccess, String annexId);
    void onFailed(String msg);
}
