/*
 * One sent mail with id, sender name and content. Fields have getters only, and content holds
 * HTML, so it needs HTML rendering rather than plain text.
 */
package com.evmevik.dataoffice1.ui.message.entity;

/**
 * 发件箱邮件
 */
public class MailSendBean {
    private String id;
    private String senderName;
    private String content; //HTML

    public String getId() {
        return id;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getContent() {
        return content;
    }
}
