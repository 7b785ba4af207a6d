/*
 * onSuccess carries the new picture URL; onFailed carries a size, server or retry message.
 */
package com.evmevik.dataoffice1.ui.my.model.inter;

/**
 * 修改头像回调接口
 */
public interface IModifyAvatarCallback {
    void onSuccess(boolean isSuccess, String headPicUrl);
    void onFailed(String msg);
}
