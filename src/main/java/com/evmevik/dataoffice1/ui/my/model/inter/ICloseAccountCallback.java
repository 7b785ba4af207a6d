/*
 * CloseAccountRepository calls onSuccess(true), or onFailed(false, message) with a server or retry
 * message.
 */
package com.evmevik.dataoffice1.ui.my.model.inter;

/**
 * 注销账号回调
 */
public interface ICloseAccountCallback {
    void onSuccess(boolean isSuccess);
    void onFailed(boolean isRegistered, String msg);
}
