/*
 * updatePhone and updateEmail report success with the server message, failure with an error text.
 */
package com.evmevik.dataoffice1.ui.my.model.inter;

/**
 * 更新账号回调
 */
public interface IUpdateAccountCallback {
    void success(boolean isSuccess, String msg);
    void failed(String msg);
}
