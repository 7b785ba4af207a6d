/*
 * Request body that submits a user's common apps, as a user id plus app ids in display order.
 */
package com.evmevik.dataoffice1.ui.workbench.bean;

import java.util.List;

/**
 * 提交常用应用
 */
public class SubmitCommonAppDataBean {
    private String userId;
    private List<String> appIds; //按顺序排列的常用应用id

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppIds(List<String> appIds) {
        this.appIds = appIds;
    }
}
