/*
 * Login response body holding only the token, read through getToken.
 */
package com.evmevik.dataoffice1.data.model.login;

/**
 * 登录接口返回的结果
 */
public class LoginModel {
    private String token;

    public String getToken() {
        return token;
    }
}
