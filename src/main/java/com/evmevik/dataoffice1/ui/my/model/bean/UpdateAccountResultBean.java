/*
 * Immutable outcome of changing the phone number or email: the constructor fixes the success flag
 * and a message that describes a failure.
 */
package com.evmevik.dataoffice1.ui.my.model.bean;

/**
 * 修改手机号或邮箱结果Bean
 */
public class UpdateAccountResultBean {
    private boolean success;
    private String msg; //失败时的描述

    public UpdateAccountResultBean(boolean success, String msg) {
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
