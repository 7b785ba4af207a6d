/*
 * Carries a new avatar URL and a message. SettingRepository.modifyAvatar receives it as the server
 * result and passes on only getHeadPicUrl.
 */
package com.evmevik.dataoffice1.ui.my.model.bean;

/**
 * 头像修改结果Bean
 */
public class ModifyAvatarResultBean {
    private String headPicUrl; //修改后的头像URL
    private String msg; //结果描述

    public ModifyAvatarResultBean(String headPicUrl, String msg) {
        this.headPicUrl = headPicUrl;
        this.msg = msg;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
