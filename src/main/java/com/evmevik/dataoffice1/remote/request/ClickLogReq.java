/*
 * Request holding two strings, application and srcSystem, each with a plain getter and setter;
 * nothing is checked, so either stays null until its setter runs.
 */
package com.evmevik.dataoffice1.remote.request;

/**
 * 点击APP的log
 */
public class ClickLogReq {
    //登录类型和application一致
    private String application;
    //后台登录类型
    private String srcSystem;

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getSrcSystem() {
        return srcSystem;
    }

    public void setSrcSystem(String srcSystem) {
        this.srcSystem = srcSystem;
    }
}
