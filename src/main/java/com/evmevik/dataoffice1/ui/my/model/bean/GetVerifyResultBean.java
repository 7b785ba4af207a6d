/*
 * Immutable outcome of requesting a verification code: a success flag fixed in the constructor,
 * with msg carrying the failure text.
 */
package com.evmevik.dataoffice1.ui.my.model.bean;

/**
 * 获取验证码结果Bean
 */
public class GetVerifyResultBean {
    private boolean success;
    private String msg; //失败时的描述

    public GetVerifyResultBean(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
