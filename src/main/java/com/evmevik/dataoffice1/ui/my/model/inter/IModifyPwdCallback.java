/*
 * ModifyPasswordRepository passes false as isRegistered in both of its failure calls.
 */
package com.evmevik.dataoffice1.ui.my.model.inter;

/**
 * 修改密码回调
 */
public interface IModifyPwdCallback {
    void onSuccess(boolean isSuccess);
    void onFailed(boolean isRegistered, String msg);
}
