/*
 * success carries true plus the server message; failed carries the server or retry text.
 */
package com.evmevik.dataoffice1.ui.my.model.inter;

/**
 * 获取验证码回调接口
 */
public interface IGetCodeCallback {
    void success(boolean isSuccess, String msg);
    void failed(String msg);
}
