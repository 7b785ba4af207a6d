/*
 * Immutable outcome of closing an account: a success flag fixed in the constructor, with msg
 * carrying the failure text.
 */
package com.evmevik.dataoffice1.ui.my.model.bean;

/**
 * 注销账号结果Bean
 */
public class CloseAccountBean {
    private boolean success;
    private String msg; //失败时的描述

    public CloseAccountBean(boolean success, String msg) {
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
