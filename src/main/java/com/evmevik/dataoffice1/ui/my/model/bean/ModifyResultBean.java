/*
 * Carries the outcome of a password change: a success flag and, for a failure, the error message,
 * both set through setters after construction.
 */
package com.evmevik.dataoffice1.ui.my.model.bean;

/**
 * 修改密码结果Bean
 */
public class ModifyResultBean {
    private boolean success;
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
