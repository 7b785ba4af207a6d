/*
 * Callback for login-related requests: a result flag with message, token and user, a refreshed OCR
 * token, or a thrown exception.
 */
package com.evmevik.dataoffice1.data.model.login;

import com.evmevik.dataoffice1.data.model.LoggedInUser;

/**
 * 登录结果回调
 */
public interface LoginCallBack {
    void onLoginSuccess(boolean bRet, String msg, String token, LoggedInUser user);

    void onRefreshBaiduOcrToken(String ocr_token);

    void onLoginException(Throwable t);
}
